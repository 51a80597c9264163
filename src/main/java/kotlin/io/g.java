package kotlin.io;

import java.io.File;

public abstract class g {
    public final File a;

    public g(File a) {
        this.a = a;
    }

    public abstract File a();
}
