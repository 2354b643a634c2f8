public final class TextBox
{
  private int maxLength;
  private int maxWidth;
  private int firstVisible;
  private int lastVisible;
  private int selected;
  private int originXPos;
  private int originYPos;
  public int lineCount;
  public int lineHeight;
  private int lineOffset;
  private int scrollBase;
  private short[] lineWidths;
  private byte kind;
  private boolean hasHeader;
  private StringBuffer[] lines;
  
  public TextBox( RacerScreen parent )
  {
  }

  public final void load( byte[] indices )
  {
	maxLength = 0;
	lineCount = 0;
	for(int i = 0; i < indices.length; i ++)
	{
		measureLine(indices[i], 0);
	}
	// lineCount and maxLength now hold the largest values over all indices, so every later layout
	// fits these buffers.
	lines = new StringBuffer[ lineCount ];
	for(int line = 0; line < lineCount; line ++)
	{
		lines[line] = new StringBuffer(maxLength);
	}
	lineWidths = new short[ lineCount ];
	lineOffset = 2;
  }

  public final void release()
  {
	  lines = null;
	  lineWidths = null;
	  System.gc();
  }
  
  /**
   * Splits the string at '|' into lines and grows maxLength to the longest line; with mode 1 it
   * also copies each line into lines and stores its measured width, so "AB|C" gives lines "AB" and
   * "C", lineIndex 2 and maxLength 2.
   */
  private void measureLine(int staticIdx, int mode)
  {
      StringBuffer sb = new StringBuffer(50);
      int lastChar = RacerScreen.strings[GameTables.menuStrings[staticIdx]].length() - 1;

      int lineIndex = 0;
      for(int pos = 0; pos <= lastChar; pos++)
      {
          char ch = RacerScreen.strings[GameTables.menuStrings[staticIdx]].charAt(pos);
          // The last character is appended before the line is closed, so a trailing '|' is kept as
          // text, and an empty string yields no lines.
          if(pos == lastChar)
          {
              sb.append(ch);
          }
          if(ch == '|' || pos == lastChar)
          {
              if(sb.length() > maxLength)
                  maxLength = sb.length();
              if(mode == 1)
              {
                  lines[ lineIndex ].append(sb.toString());
                  int width;
                  if((width = RacerScreen.measureText(sb)) > maxWidth)
                      maxWidth = width;
                  lineWidths[ lineIndex ] = (short)width;
              }
              lineIndex++;
              RacerScreen.clearBuffer(sb);
          }
          else
              sb.append(ch);
      }

      // lineCount only grows here, which is how load finds the largest count.
      if(lineIndex > lineCount)
          lineCount = lineIndex;
      System.gc();
  }
  
  public final int layoutDefault( byte index, int currentIndex )
  {
      return layoutText(index, 0, 0, RacerScreen.screenWidth, RacerScreen.screenHeight, true, currentIndex);
  }
  
  /**
   * Reuses the lines and lineWidths arrays that load sized, so load must come first; returns index
   * unchanged.
   */
  public final int layoutText( byte index, int x, int y, int width, int height, boolean hasHeaderLine, int currentIndex )
  {
	kind = index;
	for(int idx = 0; idx < lines.length; idx++)
    {
	   RacerScreen.clearBuffer( lines[ idx ] );
    }
    hasHeader = hasHeaderLine;
    lineCount = 0;
    maxLength = 0;
    maxWidth = 0;
    measureLine(index, 1);
    maxWidth += 10;
    lineHeight = RacerScreen.lineSpacing + 2;
    for(int idx = 0; idx < lineCount; idx++)
    {
    	// Widths become left insets that centre each line: maxWidth 110 and width 60 give (110 -
    	// 60) >> 1 = 25.
    	lineWidths[idx] = (short)(maxWidth - lineWidths[idx] >> 1);
    }
	firstVisible = 1;
	if(hasHeader)
	{
		// Last visible line index: height 100 and lineHeight 12 with a header give (100 - 14) / 12
		// - 1 = 6, which is then clamped to the last line.
		lastVisible = (height - (lineHeight + 2)) / lineHeight - 1;
	}
	else
	{
		lastVisible = height / lineHeight - 1;
	}
	if(lastVisible > lineCount - 1)
	{
		lastVisible = lineCount - 1;
	}
    originXPos = x + (width - maxWidth >> 1);
    int contentHeight;
    if(hasHeader)
    {
    	// Each row also takes 2 pixels of spacing, which matches the row positions used in draw.
    	contentHeight = (lastVisible + 1) * lineHeight + ((lastVisible + 1 << 1) - 2);
    }
    else
    {
    	contentHeight = lastVisible * lineHeight + ((lastVisible + 2 << 1) - 2);
    }
    originYPos = y + (height - contentHeight >> 1);
    if(originYPos < 0)
    {
    	originYPos = 0;
    }
    if(currentIndex < lineCount)
   	{ 
    	selected = currentIndex;
   	}
    else
   	{
    	 selected = lineCount - 1;
   	}
    // For kinds 12 and 13, scrollBase offsets the levelProgress lookup in isHighlighted by the
    // current league's first index from trackIndex.
    if(index == 12 || index == 13)
    {
        scrollBase = RacerScreen.trackIndex( RacerScreen.currentLeague, 0 );
    }
    else
    {
        scrollBase = 0;
    }
	return index;
  }
  
  public final int handleKey( int keyMask, boolean debounceFlag )
  {
	 int result = -1;
	 if(debounceFlag && (keyMask == GameTables.keyCodes[ 0 ] || keyMask == GameTables.keyCodes[ 9 ]))
	 {
		if(selected > 1)
		{
			selected--;
			if(selected < firstVisible)
			{
				firstVisible--;
				lastVisible--;
			}
	    }
	 }
	 else
	  if(debounceFlag && (keyMask == GameTables.keyCodes[ 1 ] || keyMask == GameTables.keyCodes[ 15 ]))
	  {
		if(selected < lineCount - 1)
		{
			selected++;
			if(selected > lastVisible)
			{
				firstVisible++;
				lastVisible++;
			}
		}
	  }
	  else
	  {
		if(debounceFlag && (keyMask == GameTables.keyCodes[ 4 ] || keyMask == GameTables.keyCodes[ 5 ] || keyMask == GameTables.keyCodes[ 12 ]))
		{
			if(!isLocked(selected) && !isHighlighted(selected))
			{
				result = selected;
			}
	    }
	  }
	  return result;
  }
  
  private boolean isLocked( int p )
  {
	  if(kind == 12 || kind == 13)
	  {
		  if(RacerScreen.currentLeague > RacerScreen.settings[ 3 ] || RacerScreen.currentLeague == RacerScreen.settings[ 3 ] && p - 1 > RacerScreen.settings[ 4 ])
		  {
			  if(p < lineCount - 1)
			  {
				  return true;
			  }
			  else
			  {
				  return false;
			  }
		  }
		  else
		  {
			  return false;
		  }
	  }
	  if(kind == 11)
	  {
		  if(p - 1 > RacerScreen.settings[ 3 ])
		  {
			  if(p < lineCount - 1)
			  {
				  return true;
			  }
			  else
			  {
				  return false;
			  }
		  }
		  else
		  {
			  return false;
		  }
	  }
	  else
	  {
		  return false;
	  }
  }

  /**
   * For kinds 12 and 13, a line other than the first and last is highlighted when its
   * levelProgress entry at scrollBase + p - 1 is 1; indexes past the array are not highlighted.
   */
  private boolean isHighlighted( int p )
  {
	  if(kind == 12 || kind == 13)
	  {
		  if(p > 0 && p < lineCount - 1 && scrollBase + p - 1 < RacerScreen.levelProgress.length && RacerScreen.levelProgress[ scrollBase + p - 1 ] == 1)
		  {
			  return true;
		  }
		  else
		  {
			  return false;
		  }
	  }
	  else
	  {
		  return false;
	  }
  }
    
  public final void draw()
  {
	int startLine = 0;
    if(hasHeader)
    {
      RacerScreen.fillRectClipped(13224393, originXPos - 5, originYPos - 4, maxWidth + 10, lineHeight + 2);
      RacerScreen.fillRectClipped(2294564, originXPos - 5, originYPos - 3, maxWidth + 10, lineHeight);
      RacerScreen.drawText( lines[ 0 ], originXPos + lineWidths[ 0 ], originYPos + lineOffset - 4);
      startLine = 1;
    }
    int visibleCount = lastVisible - firstVisible;
    RacerScreen.fillRectClipped(2171169, originXPos - 1, originYPos + lineHeight - 1, maxWidth + 2, (visibleCount + startLine) * lineHeight + ((visibleCount << 1) + 1) + 2);
    for(int i = 0; i <= lastVisible - firstVisible; i++)
    {
      boolean locked = isLocked(firstVisible + i);
      boolean highlighted = isHighlighted(firstVisible + i);
      int backgroundColor;
      if(firstVisible + i == selected)
      {
    	  if(locked)
    	  {
    		  backgroundColor = 11141120;
    	  }
    	  else
    	 {
         if(highlighted)
         {
        	 backgroundColor = 43520;
         }
         else
         {
        	 backgroundColor = 12678589;
         }
    	 }
      }
      else
      {
    	if(locked)
    	{
    		backgroundColor = 5570560;
    	}
    	else
    	{
          if(highlighted)
          {
            backgroundColor = 21760;
          }
          else
          {
            backgroundColor = 6694247;
          }
    	}
      }
      RacerScreen.fillRectClipped(13224393, originXPos, originYPos + (i + startLine) * lineHeight + ((i << 1) + 1) - 1, maxWidth, lineHeight + 1);
      RacerScreen.fillRectClipped(backgroundColor, originXPos, originYPos + (i + startLine) * lineHeight + ((i << 1) + 1), maxWidth, lineHeight);
      RacerScreen.drawTextBlock( lines[ firstVisible + i ], originXPos, originYPos + (i + startLine) * lineHeight + ((i << 1) + 1) + lineOffset - 1, lineWidths[ firstVisible + i ], maxWidth);
    }
  }
}
