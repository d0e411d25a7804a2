/*
 * Stand-in for the map files host (github.com, reached through StubServer's URL handler as
 * /_host/github.com/<path>): answers a file request with the file of that name from the small data
 * set in stubs/server/maps (placeholder map images), or 404 when there is none.
 */
package stubserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

final class MapFiles {
    private static final Path DATA = Paths.get("stubs", "server", "maps");

    private MapFiles() {
    }

    static void register() {
        StubServer.handle("/_host/github.com/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = DATA.resolve(path.substring(path.lastIndexOf('/') + 1));
            if (!path.endsWith("/") && Files.isRegularFile(file))
                StubServer.send(exchange, 200, "image/png", Files.readAllBytes(file));
            else
                StubServer.send(exchange, 404, "text/plain", "Not Found".getBytes());
        });
    }
}
