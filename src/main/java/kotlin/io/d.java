package kotlin.io;

import java.io.File;

public final class d extends g {
    public boolean b;

    public d(File a) {
        // Returns the stored file on the first call only; every later call returns null.
        super(a);
    }

    @Override
    public final File a() {
        if (b) {
            return null;
        } else {
            b = true;
            return a;
        }
    }
}
