/**
 * Computer-driven racer that follows the per-route list of target columns in RacerScreen.waypoints,
 * using moveState as a small steering state machine inside the current mode.
 */
public final class Pawn extends Car
{
	/**
	 * Steering state inside the current plan: 1 follows steerRight or turnRight, 2 follows
	 * steerLeft or turnLeft, 0 is neutral, 3 and 4 are brake and restart states, and 5 means the
	 * route's last waypoint was passed; no steering branch handles 5, so it lasts until
	 * placeOnGrid sets 4.
	 */
	public byte moveState;
	/**
	 * Behaviour phase: 1 enables firing and weapon-aligning steering, 2 is forced while fuel is
	 * below 30, and 0 is neither; a hit or bump lifts 0 to 1.
	 */
	public byte animPhase;
	/**
	 * Side of the car's left..right span on which targetX lies: 1 beyond right, -1 below left, 0
	 * inside; recomputed at the start of every update.
	 */
	public byte direction;
	public int route;
	public int previousIndex;
	/**
	 * Index of the waypoint being steered toward; previousIndex keeps the one last passed.
	 */
	public int segmentIndex;
	public int targetX;
	/**
	 * The waypoint's y value; update moves on to the next waypoint once the car's y reaches it.
	 */
	public int segmentTime;
	private boolean advancing;
	
	Pawn( byte type, int route )
	{
		// The starting column comes from entry 0 of this route's waypoint list; the grid line and the
		// type byte are passed through to Car unchanged.
		super( ( byte )1, type, RacerScreen.waypoints[ route ][ 0 ].x, RacerScreen.GRID_Y );
		this.route = route;
	}
	
	public final void placeOnGrid()
	{
		super.reset(startX, startY);
		finishTime = 0L;
		previousIndex = 0;
		// Segment 0 is the starting point, so the first target to steer toward is entry 1; a route
		// list needs at least two entries or loadTarget indexes past the end.
		segmentIndex = previousIndex + 1;
		advancing = false;
		// The target must be loaded before updateDirection compares it with the car's edges.
		loadTarget();
		updateDirection();
		// State 4 is the restart state, which most steering branches answer with accelerate.
		moveState = 4;
		animPhase = RacerScreen.rivalPhases[ route ];
	}
	
	/**
	 * Enters mode 1, the racing branch of update, and plays the driving sequence for this car type
	 * and frame.
	 */
	public final void startDriving()
	{
	  mode = 1;
	  sprite.play( GameTables.drivingSequences[ carType ][ frame ], ( byte )0 );
	}
	
	private void loadTarget()
	{
		// x is the target column and y is the y value at which the racer moves on to the next
		// entry.
		targetX = RacerScreen.waypoints[ route ][ segmentIndex ].x;
		segmentTime = RacerScreen.waypoints[ route ][ segmentIndex ].y;
	}
	
	/**
	 * The comparisons include the edges, so direction is 0 whenever targetX lies within the car's
	 * span.
	 */
	private void updateDirection()
	{
		if( targetX > right )
		{
			direction = 1;
		}
		else
		{
			if( targetX < left )
			{
				direction = -1;
			}
			else
			{
				direction = 0;
			}
		}		
	}

	/**
	 * A kind-1 pending key is pressed only when lastKey is 0; weapon must index
	 * GameTables.weaponFuelChange.
	 */
	public final void takeHit(byte weapon)
	{
		if(pendingKind == 1 && lastKey == 0)
		{
			pressKey();
		}
		addFuel(GameTables.weaponFuelChange[weapon]);
		// Phase 0 becomes 1 so the next update checks the fire and side rules; phases 1 and 2
		// stay as they are.
		if(animPhase == 0)
		{
			animPhase = 1;
		}
	}
		
	/**
	 * Runs one frame after the inherited tick: it refreshes direction, may fire, settles animPhase
	 * from bumps and fuel, then steers by mode, hitKind, phase and sideCase, and in mode 1
	 * advances waypoints and checks the finish line.
	 */
	public final void update(long time)
	{
		tick(time);
		updateDirection();
		// Firing uses the phase left by the previous frame, because bumps and fuel only change
		// animPhase further down.
		switch(animPhase)
		{
			case 1:
		     switch(sideCase)
		     {
		     	case 1:
				    // Firing needs a car in line where the weapon goes and a weapon that goes there:
				    // 0 or 1 ahead, 2 or 3 behind.
				    if(carAhead && pendingKind == 2 && (pendingArg == 0 || pendingArg == 1) && weaponCharge.isIdle())
				    {
				     RacerScreen.fireWeapon(this, pendingArg);
				    }
				    break;
				  case 6:
				    if(carBehind && pendingKind == 2 && (pendingArg == 2 || pendingArg == 3) && weaponCharge.isIdle())
				    {
					   RacerScreen.fireWeapon(this, pendingArg);
				    }
				    break;
		     }
				 break;
		}
		// A bump wakes phase 0 into phase 1 only once; the flag is cleared so the next frame
		// does not count it again.
		if(bumped)
		{
			if(animPhase == 0)
			{
				animPhase = 1;
			}
			bumped = false;
		}
		// Low fuel overrides any phase, including one just set by a bump; once fuel is back to 30
		// or more, phase 2 drops to 0, not 1.
		if(fuel < 30)
		{
			animPhase = 2;
		}
		else
			if(animPhase == 2)
			{
				animPhase = 0;
			}
		// Only modes 1 and 4 act here: 1 steers and tracks progress, and 4 runs until it switches
		// to mode 2.
		switch(mode)
		{
		 case 1:
		 	plan:
		 	switch(hitKind)
		 	{
		 	 case 0:
		 	  // no side constraint: just follow the target column
		 	  if(sideCase == -1)
		 	  {
		 		switch(moveState)
		 		{
		 		 case 0:
		 			 // A target to the left (-1) pairs with steerRight and leftGap, one to the
		 			 // right (1) with steerLeft and rightGap; a turn starts only with more than 30
		 			 // of gap, otherwise the car accelerates.
		 			 if(direction == -1 && leftGap > 30)
		 			 {
		 				 steerRight();
		 				 moveState = 1;
		 				 break;
		 			 }
		 			 if(direction == 1 && rightGap > 30)
		 			 {
		 				 steerLeft();
		 				 moveState = 2;
		 				 break;
		 			 }
		 			 accelerate();
		 			 // When lined up with the target and more than 300 short of the waypoint's y
		 			 // (for example y 650 against 1000), the car presses a pending kind-1 key if
		 			 // lastKey is 1.
		 			 if(direction == 0 && segmentTime - y > 300 && pendingKind == 1 && lastKey == 1)
		 			 {
		 				 pressKey();
		 			 }
		 			 break;
		 		 case 1:
		 			 // Because direction is only -1, 0 or 1, the turn continues only while the
		 			 // target stays left and leftGap is at least 30, so a gap of exactly 30 keeps
		 			 // a turn going but cannot start one.
		 			 if(direction == 0 || direction == 1 || direction == -1 && leftGap < 30)
		 			 {
		 				 centerSteering((byte)0);
		 				 moveState = 0;
		 				 break;
		 			 }
		 			 accelerate();
		 			 break;
		 		 case 2:
		 			 if(direction == 0 || direction == -1 || direction == 1 && rightGap < 30)
		 			 {
		 				 centerSteering((byte)0);
		 				 moveState = 0;
		 				 break;
		 			 }
		 			 accelerate();
		 			 break;
		 		 case 3:
		 			 brake();
		 			 moveState = 0;
		 			 break;
		 		 case 4:
		 			 accelerate();
		 			 moveState = 0;
		 			 break;
		 		}
		 		break;
		 	  }
			  switch(animPhase)
			  {
				  case 0:
					  // Phase 0 with any sideCase except 1 follows the target like the plain plan,
					  // except that sideCases 0 and 3 block steerRight and sideCases 2 and 4 block
					  // steerLeft.
					  switch(sideCase)
					  {
					   case 0:
					   case 2:
					   case 3:
					   case 4:
					   case 5:
					   case 6:
					   case 7:
							switch(moveState)
							{
							 case 0:
								 if(direction == -1 && leftGap > 30 && sideCase != 3 && sideCase != 0)
								 {
									 steerRight();
									 moveState = 1;
									 break;
								 }
								 if(direction == 1 && rightGap > 30 && sideCase != 4 && sideCase != 2)
								 {
									 steerLeft();
									 moveState = 2;
									 break;
								 }
								 accelerate();
								 break;
							 case 1:
								 if(direction == 0 || direction == 1 || direction == -1 && (leftGap < 30 || sideCase == 3 || sideCase == 0))
								 {
									 centerSteering((byte)0);
									 moveState = 0;
									 break;
								 }
								 accelerate();
								 break;
							 case 2:
								 if(direction == 0 || direction == -1 || direction == 1 && (rightGap < 30 || sideCase == 4 || sideCase == 2))
								 {
									 centerSteering((byte)0);
									 moveState = 0;
									 break;
								 }
								 accelerate();
								 break;
							 case 4:
								 accelerate();
								 moveState = 0;
								 break;
							}
							break;
					   // sideCase 1 in phase 0 ignores the target: the car turns toward whichever
					   // side has more than 30 of gap, trying steerRight first, or else stops hard
					   // and waits in state 4, which this branch has no case for.
					   case 1:
						  switch(moveState)
						  {
						   case 0:
							   if(leftGap > 30)
							   {
								   steerRight();
								   moveState = 1;
								   break;
							   }
							   if(rightGap > 30)
							   {
								   steerLeft();
								   moveState = 2;
								   break;
							   }
							   centerSteering((byte)0);
							   brakeHard();
							   moveState = 4;
							   break;
						   case 1:
							   // Once sideGap drops below 5 the racer moves to phase 1 and
							   // recentres; if the gap on the side it is turning into closes below
							   // 30, the turn flips.
							   if(sideGap < 5)
							   {
								   animPhase = 1;
								   centerSteering((byte)0);
								   moveState = 0;
								   break;
							   }
							   if(leftGap < 30)
							   {
								   steerLeft();
								   moveState = 2;
								   break;
							   }
							   accelerate();
							   break;
					       case 2:
							   if(sideGap < 5)
							   {
								   animPhase = 1;
								   centerSteering((byte)0);
								   moveState = 0;
								   break;
							   }
							   if(rightGap < 30)
							   {
								   steerRight();
								   moveState = 1;
								   break;
							   }
								accelerate();
								break;
						   }
						   break;
					  }
					  break;
				  case 1:
					 // Phase 1 lines up shots: sideCases 0 and 2 sidestep for a pending kind-2
					 // weapon with arg 0 or 1, and sideCases 5 and 7 for arg 2 or 3, each only
					 // when both the turn's side gap and sideGap exceed 30.
					 switch(sideCase)
					 {
					   case 0:
						  switch(moveState)
						  {
							case 0:
						    case 2:
								if(pendingKind == 2 && (pendingArg == 0 || pendingArg == 1) && leftGap > 30 && sideGap > 30)
								{
									steerRight();
									moveState = 1;
									break;
								}
								// Without such a shot, state 0 recentres and state 2 keeps calling
								// steerLeft, and both keep accelerating.
								switch(moveState)
								{
								case 0:
								   centerSteering((byte)0);
								   break;
								case 2:
								   steerLeft();
								   break;
								}
								accelerate();
								break;
							case 1:
								if(leftGap < 30 || sideGap < 30)
								{
									centerSteering((byte)0);
									moveState = 0;
									break;
								}
								steerRight();
								accelerate();
								break;
							// After a hard stop the car pulls away only once sideGap exceeds 60.
							case 4:
								if(sideGap > 60)
								{
								  accelerate();
								  moveState = 0;
								}
								break;
						  }
						  break;
					 case 1:
						 // With sideGap above 60 the car drives on; otherwise it turns toward the
						 // larger gap if that gap exceeds 30, so leftGap 50 with rightGap 40 picks
						 // steerRight, while leftGap 20 with rightGap 25 does nothing.
						 switch(moveState)
						 {
						 case 0:
							 if(sideGap > 60)
							 {
								accelerate();
								break;
							 }
							 if(leftGap > rightGap && leftGap > 30)
							 {
								steerRight();
								moveState = 1;
								break;
							 }
							 if(rightGap > 30)
							 {
								steerLeft();
								moveState = 2;
							 }
							 break;
						 case 1:
						 case 2:
							 // The turn is held, with steering reapplied each frame, until sideGap
							 // exceeds 60.
							 if(sideGap > 60)
							 {
								centerSteering((byte)0);
								moveState = 0;
								break;
							 }
							 switch(moveState)
							 {
							  case 1:
								  steerRight();
								  break;
							  case 2:
								  steerLeft();
								  break;
							 }
							 accelerate();
							 break;
						 case 4:
							 if(sideGap > 60)
							 {
								accelerate();
								moveState = 0;
							 }
							 break;
						 }
						 break;
					  case 2:
						 switch(moveState)
						 {
						 case 0:
						 case 1:
							 if(pendingKind == 2 && (pendingArg == 0 || pendingArg == 1) && rightGap > 30 && sideGap > 30)
							 {
								steerLeft();
							    moveState = 2;
							    break;
							 }
							 switch(moveState)
							 {
							   case 0:
								   centerSteering((byte)0);
								   break;
							   case 1:
								   steerRight();
								   break;
							 }
							 accelerate();
							 break;
						 case 2:
							 if(rightGap < 30 || sideGap < 30)
							 {
								centerSteering((byte)0);
								moveState = 0;
								break;
							 }
							 steerLeft();
							 accelerate();
							 break;
						 case 4:
							 if(sideGap > 60)
							 {
								accelerate();
							    moveState = 0;
							 }
							 break;
						 }
						 break;
					 case 3:
					 case 4:
						 // sideCases 3 and 4 keep a straight line: any turn or brake state
						 // recentres, and state 0 applies the 300-ahead key press without needing
						 // direction 0.
						 switch(moveState)
						 {
						  case 0:
							  centerSteering((byte)0);
						      accelerate();
						      if(segmentTime - y > 300 && pendingKind == 1 && lastKey == 1)
						      {
							    pressKey();
						      }
						      break;
						  case 1:
						  case 2:
						  case 3:
							 centerSteering((byte)0);
							 moveState = 0;
							 break;
						  case 4:
							  accelerate();
						      moveState = 0;
						      break;
						 }
						 break;
					 case 5:
						 switch(moveState)
						 {
						 case 0:
						 case 2:
							 if(pendingKind == 2 && (pendingArg == 2 || pendingArg == 3) && leftGap > 30 && sideGap > 30)
							 {
								steerRight();
							    moveState = 1;
							    break;
							 }
							 switch(moveState)
							 {
							   case 0:
								   centerSteering((byte)0);
								   break;
							   case 2:
								   steerLeft();
								   break;
							 }
							 accelerate();
							 break;
						 case 1:
							 if(leftGap < 30 || dir != -1)
							 {
								centerSteering((byte)0);
							    moveState = 0;
							    break;
							 }
							 steerRight();
							 accelerate();
							 break;
						 case 4:
							 accelerate();
						     moveState = 0;
						     break;
						 }
						 break;
					  case 6:
						 // In phase 1, sideCase 6 only drives straight; shots at a car behind come
						 // from the firing check at the top of update.
						 switch(moveState)
						 {
						 case 0:
							 centerSteering((byte)0);
						     accelerate();
						     break;
						 case 1:
						 case 2:
							 centerSteering((byte)0);
							 moveState = 0;
							 break;
						 case 4:
							 accelerate();
							 moveState = 0;
							 break;
						 }
						 break;
					   case 7:
						  switch(moveState)
						  {
						  case 0:
						  case 1:
							  if(pendingKind == 2 && (pendingArg == 2 || pendingArg == 3) && rightGap > 30 && sideGap > 30)
							  {
								 steerLeft();
							     moveState = 2;
							     break;
							  }
							 switch(moveState)
							 {
							   case 0:
								   centerSteering((byte)0);
								   break;
							   case 1:
								   steerRight();
								   break;
							 }
							 accelerate();
							 break;
						  case 2:
							  if(rightGap < 30 || dir != -1)
							  {
								centerSteering((byte)0);
							    moveState = 0;
							    break;
							  }
							  steerLeft();
							  accelerate();
							  break;
						  case 4:
							  accelerate();
							  moveState = 0;
							  break;
						  }
						  break;
					 }
					 break;
				  case 2:
					 // Phase 2 repeats the phase 0 rules for these sideCases, with the turn-ending
					 // tests split into two ifs; sideCase 6 has its own branch here.
					 switch(sideCase)
					 {
					  case 0:
					  case 2:
					  case 3:
					  case 4:
					  case 5:
					  case 7:
						 switch(moveState)
						 {
						  case 0:
							 if(direction == -1 && leftGap > 30 && sideCase != 3 && sideCase != 0)
							 {
								steerRight();
							    moveState = 1;
							    break;
							 }
							 if(direction == 1 && rightGap > 30 && sideCase != 4 && sideCase != 2)
							 {
								steerLeft();
								moveState = 2;
								break;
							 }
							 accelerate();
							 break;
						 case 1:
							 if(direction == 0 || direction == 1)
							 {
								centerSteering((byte)0);
								moveState = 0;
								break;
							 }
							 if(direction == -1 && (leftGap < 30 || sideCase == 3 || sideCase == 0))
							 {
								centerSteering((byte)0);
								moveState = 0;
								break;
							 }
							 accelerate();
							 break;
						 case 2:
							 if(direction == 0 || direction == -1)
							 {
								centerSteering((byte)0);
								moveState = 0;
								break;
							 }
							 if(direction == 1 && (rightGap < 30 || sideCase == 4 || sideCase == 2))
							 {
								centerSteering((byte)0);
							    moveState = 0;
							    break;
							 }
							 accelerate();
							 break;
						 case 4:
							 accelerate();
							 moveState = 0;
							 break;
					      }
						  break;
					  case 1:
						 switch(moveState)
						 {
						 case 0:
							 if(leftGap > 30)
							 {
								steerRight();
								moveState = 1;
								break;
							 }
							 if(rightGap > 30)
							 {
								steerLeft();
								moveState = 2;
								break;
							 }
							 centerSteering((byte)0);
						     brakeHard();
						     moveState = 4;
						     break;
						 case 1:
							 // In the low-fuel phase a near contact stops the car with brakeHard,
							 // where the phase 0 code would switch phase.
							 if(sideGap < 5)
							 {
								centerSteering((byte)0);
							    brakeHard();
							    moveState = 4;
							    break;
							 }
							 if(leftGap < 30)
							 {
							   steerLeft();
							   moveState = 2;
							   break;
							 }
							 accelerate();
							 break;
						 case 2:
							 if(sideGap < 5)
							 {
								centerSteering((byte)0);
							    brakeHard();
							    moveState = 4;
							    break;
							 }
							 if(rightGap < 30)
							 {
							    steerRight();
							    moveState = 1;
							    break;
							 }
							 accelerate();
							 break;
						 }
						 break;
					  case 6:
						 // With sideCase 6 and low fuel the car never holds straight or
						 // accelerates in this branch: it turns toward the larger gap, with ties
						 // going to steerLeft, and reverses only when the gap paired with its turn
						 // drops below 30.
						 switch(moveState)
						 {
						 case 0:
							 if(leftGap > rightGap)
							 {
								steerRight();
							    moveState = 1;
							    break;
							 }
							 steerLeft();
							 moveState = 2;
							 break;
						 case 1:
							 if(leftGap < 30)
							 {
								steerLeft();
								moveState = 2;
							 }
							 break;
						 case 2:
							 if(rightGap < 30)
							 {
							    steerRight();
							    moveState = 1;
							 }
							 break;
						 }
						 break;
					 }
					 break;
			  }
			  break;
			 case 1:
				 // Passing a prop: passSide 0 uses turnLeft and passSide 1 uses turnRight with the
				 // prop's passTurn, and each needs only more than 5 of gap; an out-of-range
				 // hitIndex leaves the car idle in state 0.
				 switch(moveState)
				 {
				 case 0:
					 if(hitIndex > -1 && hitIndex < RacerScreen.props.length)
					 {
						switch(RacerScreen.props[hitIndex].passSide)
						{
						case 0:
							if(rightGap > 5)
							{
								turnLeft(RacerScreen.props[hitIndex].passTurn);
								moveState = 2;
							}
							break;
						case 1:
							if(leftGap > 5)
							{
								turnRight(RacerScreen.props[hitIndex].passTurn);
								moveState = 1;
							}
							break;
						}
					 }
					 break;
				 case 1:
					 // The turn is dropped once the prop's passSide no longer matches it; while
					 // frontGap is under 30 the car keeps steering, otherwise it calls
					 // stoppingForce with minAngle and accelerates.
					 if(hitIndex > -1 && hitIndex < RacerScreen.props.length && RacerScreen.props[hitIndex].passSide == 0)
					 {
					  centerSteering((byte)0);
					  moveState = 0;
					  break;
					 }
					 if(frontGap < 30)
					 {
					  steerRight();
					  break;
					 }
					 stoppingForce(minAngle);
					 accelerate();
					 break;
				 case 2:
					 if(hitIndex > -1 && hitIndex < RacerScreen.props.length && RacerScreen.props[hitIndex].passSide == 1)
					 {
					     centerSteering((byte)0);
					     moveState = 0;
					     break;
					 }
					 if(frontGap < 30)
					 {
					     steerLeft();
					     break;
					 }
					 stoppingForce(maxAngle);
					 accelerate();
					 break;
				 case 3:
					 moveState = 4;
					 break;
				 case 4:
					 // This state reads props[hitIndex] directly, so hitIndex must be a valid
					 // index when it runs; either passSide restarts the car, and any other value
					 // leaves it in state 4.
					 switch(RacerScreen.props[hitIndex].passSide)
					 {
					 case 0:
						 accelerate();
						 moveState = 0;
						 break;
					 case 1:
					     accelerate();
					     moveState = 0;
					     break;
					 }
				 }
				 break;
			 case 2:
				 // Swerving: with the target to the left steerRight is tried first, otherwise
				 // steerLeft is tried first; each needs a gap of 5 or more, sideCase 3 blocks
				 // steerRight and sideCase 4 blocks steerLeft, and when both are blocked the car
				 // brakes hard into state 3.
				 switch(moveState)
				 {
				 case 0:
				 case 1:
				 case 2:
					 if(hitIndex > -1 && hitIndex < RacerScreen.props.length)
					 {
						if(direction == -1)
						{
							if(sideCase != 3 && leftGap >= 5)
							{
							  steerRight();
							  moveState = 1;
							}
							else if(sideCase != 4 && rightGap >= 5)
							{
								steerLeft();
								moveState = 2;
							}
							else
							{
								brakeHard();
								moveState = 3;
							}
						}
						else if(sideCase != 4 && rightGap >= 5)
						{
							steerLeft();
							moveState = 2;
						}
						else if(sideCase != 3 && leftGap >= 5)
						{
						 steerRight();
						 moveState = 1;
						}
						else
						{
							brakeHard();
							moveState = 3;
						}
					 }
					 // These checks run even after a turn was picked above, so a close frontGap
					 // still brakes, and a car with dx and dy both 0 moves to state 4 to pull
					 // away.
					 if(frontGap < 30)
					 {
						brakeHard();
					 }
					 if(dx == 0 && dy == 0)
					 {
						moveState = 4;
					 }
					 break;
				 case 3:
					 if(dx == 0 && dy == 0)
					 {
						moveState = 4;
					 }
					 break;
				 case 4:
					 // In this plan state 4 accelerates every frame and never returns to 0 by
					 // itself.
					 accelerate();
					 break;
				 }
				 break;
		 	}
		 // Waypoints advance under every plan once y reaches the current one: with 3 entries,
		 // passing entry 1 loads entry 2, and passing entry 2 sets state 5 so no index past the
		 // end is read.
		 if(!advancing && y >= segmentTime && moveState != 5)
	   {
	     previousIndex = segmentIndex;
	     segmentIndex++;
	     if(segmentIndex < RacerScreen.waypoints[ route ].length)
	     {
	        loadTarget();
	     }
	     else
	     {
	        moveState = 5;
	     }
	   }
	   // Crossing finishY ends racing: mode 4 takes over and the standing sequence plays, and the
	   // return skips the rest of this frame.
	   if(y >= RacerScreen.finishY)
	   {
	    // Stores the elapsed race time in finishTime; placeOnGrid sets it back to 0.
	    finishTime = System.currentTimeMillis() - RacerScreen.raceStart;
	    mode = 4;
	    sprite.play(GameTables.standingSequences[ carType ][ frame ], (byte)0);
	    return;
	   }
	   break;
		case 4:
			// In mode 4, once top is past finishY a still-moving car is recentred and braked with
			// setBrake(stoppingForce(144)); the car switches to mode 2 at that point, or as soon
			// as speed reaches 0.
			if(top > RacerScreen.finishY)
			{
				if(speed > 0L)
				{
				 centerSteering((byte)0);
				 setBrake(stoppingForce(144));
				}
				mode = 2;
				return;
			}
			if(speed == 0L)
			{
				mode = 2;
				return;
			}
	}
	}

}
