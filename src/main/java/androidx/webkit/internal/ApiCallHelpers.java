package androidx.webkit.internal;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.io.IOException;
import java.nio.file.FileSystemException;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

public abstract class ApiCallHelpers {
    public static Path parentPath(String[] strArr) {
        // The path is relative to the parent directory, with the given elements appended in order.
        return Paths.get("..", strArr);
    }

    public static FileSystemException fileSystemException(String str) {
        return new FileSystemException(str);
    }

    public static Path path(String[] strArr) {
        // An empty first element means the path is built from the given elements alone.
        return Paths.get("", strArr);
    }

    public static void noOp() {
    }

    public static void clipOutRect(Canvas canvas, RectF rectF) {
        canvas.clipOutRect(rectF);
    }

    public static void walkOneLevel(Path path, Set set, FileVisitor fileVisitor) throws IOException {
        // A depth of 1 visits only the start path and its direct entries.
        Files.walkFileTree(path, set, 1, fileVisitor);
    }
}
