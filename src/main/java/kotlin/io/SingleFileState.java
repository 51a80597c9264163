package kotlin.io;

import java.io.File;

public final class SingleFileState extends WalkState {
    public boolean visited;

    public SingleFileState(File root) {
        // Returns the stored file on the first call only; every later call returns null.
        super(root);
    }

    @Override
    public final File step() {
        if (visited) {
            return null;
        } else {
            visited = true;
            return root;
        }
    }
}
