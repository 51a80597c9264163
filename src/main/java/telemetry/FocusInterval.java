package telemetry;

import java.util.ArrayList;

public final class FocusInterval {
    public long start, end;
    public boolean foreground, reported;
    public final ArrayList events;

    public FocusInterval(long time, long tFocus, boolean fg) {
        start=time;
        // end holds the focus time. toString reports end minus start, e.g. 1000 to 4000 gives
        // 3000.
        end=tFocus;
        foreground=fg;
        reported=false;
        events=new ArrayList<>();
    }

    @Override
    public final String toString() {
        return "["+
            start +", "+
            (end-start) +", "+
            ((foreground)?1:0) +", "+
            ((reported)?1:0) +", "+
            events.size() // Just the size instead of the events themselves
        +"]";
    }
}
