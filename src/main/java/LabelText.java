/**
 * Pairs an editable StringBuffer copy of a string with a style byte.
 */
final class LabelText
{
  StringBuffer text;
  byte style;
  
  LabelText( String value, byte styleId )
  {
    text = new StringBuffer( value );
    style = styleId;
  }
}
