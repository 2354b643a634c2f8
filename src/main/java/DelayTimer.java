/**
 * One-shot timer that must be polled: start arms it with a millisecond deadline, tick marks it
 * expired once that time passes, and stop keeps tick from expiring it.
 */
final class DelayTimer
{
    private byte state;
    private long deadline;
    
    public final void start( int delay )
    {
      state = 0;
      deadline = System.currentTimeMillis() + delay;
    }
    
    public final void stop()
    {
    	state = 3;
    }
    
    public final boolean isExpired()
    {
        if( state == 2 )
        {
           return true;
        }
        return false;
    }
    
    public final void tick()
    {
        if( state == 0 && deadline <= System.currentTimeMillis() )
        {
            state = 2;
        }
    }
}
