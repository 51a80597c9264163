package kotlin.io.path;

import java.nio.file.FileSystemException;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

public abstract class PathTreeHelpers {
    public static FileSystemException deleteFailedException() {
        return new FileSystemException("Failed to delete one or more files. See suppressed exceptions for details.");
    }

    // Walks the file tree, rethrowing any failure without declaring it
    public static void walkFileTree(Path path, Set options, int maxDepth, FileVisitor visitor) {
        try {
            Files.walkFileTree(path, options, maxDepth, visitor);
        } catch (Throwable throwable) {
            // sneakyThrow never returns normally. The throw here only satisfies the compiler, and
            // checked exceptions such as IOException pass through undeclared.
            throw sneakyThrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so any Throwable is rethrown as is, without wrapping.
        throw (T) thrown;
    }
}
