/*
 * Runs a mosquitto broker as a child process for one test. start writes a one-user password file
 * with mosquitto_passwd and a config into a new temporary directory, launches the broker, and
 * returns only once a TCP connect to its port succeeds. close stops the process and deletes that
 * directory. freePort picks a port to pass to start, and pid lets a test send the process signals.
 */
package telemetry.service;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * A real Debian mosquitto broker for one test, on a loopback port, that lets in one user (a
 * password file made with mosquitto_passwd). close() ends it. Without mosquitto installed the test
 * fails (apt-get install -y mosquitto; .ci/run installs it).
 */
public final class LocalBroker implements AutoCloseable {
    /**
     * Package-private so tests in this package can compare it with the endpoint the app has
     * stored.
     */
    final int port;
    private final Process process;
    private final Path dir;

    private LocalBroker(int port, Process process, Path dir) {
        this.port = port;
        this.process = process;
        this.dir = dir;
    }

    public static LocalBroker start(int port, String username, String password) throws Exception {
        Path dir = Files.createTempDirectory("mosquitto");
        Path passwords = dir.resolve("passwd");
        // -c creates the file from scratch and -b takes the password from the command line. The
        // output goes to passwd.log so that a failure message can quote it.
        Process passwd = new ProcessBuilder(program("mosquitto_passwd"), "-b", "-c", passwords.toString(), username, password)
                .redirectErrorStream(true).redirectOutput(dir.resolve("passwd.log").toFile()).start();
        // A run still going after 10 s counts as a failure too. exitValue is read only after
        // waitFor has returned true.
        if (!passwd.waitFor(10, TimeUnit.SECONDS) || passwd.exitValue() != 0) {
            throw new AssertionError("mosquitto_passwd failed: " + Files.readString(dir.resolve("passwd.log")));
        }
        Path config = dir.resolve("mosquitto.conf");
        // "user": run as root, mosquitto would otherwise switch to a user that cannot read the files.
        // max_inflight_messages 0: Debian's mosquitto 2.0.11 stops sending to a subscriber once it has
        // had 20 QoS 2 messages in flight with more queued.
        Files.writeString(config, "user " + System.getProperty("user.name") + "\nlistener " + port + " 127.0.0.1\n"
                + "allow_anonymous false\npassword_file " + passwords + "\npersistence false\nmax_inflight_messages 0\n",
                StandardCharsets.UTF_8);
        Path log = dir.resolve("mosquitto.log");
        // The broker's output goes to mosquitto.log, which is quoted if the broker fails to start.
        Process process = new ProcessBuilder(program("mosquitto"), "-c", config.toString())
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // Tries a loopback connect every 50 ms for up to 10 s, about 200 attempts. If the process
        // dies early, the wait ends at once instead of running to the deadline.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return new LocalBroker(port, process, dir);
            } catch (IOException notYet) {
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    process.destroy();
                    throw new AssertionError("mosquitto did not start: " + Files.readString(log));
                }
                Thread.sleep(50);
            }
        }
    }

    public static int freePort() throws IOException {
        // Port 0 asks the system for any unused loopback port. The socket is closed before
        // returning so the broker can bind that number.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    public long pid() {
        return process.pid();
    }

    public String uri() {
        return "tcp://127.0.0.1:" + port;
    }

    private static String program(String name) {
        // The sbin directories are added because they are often missing from a test runner's PATH
        // while the broker binaries live there. The first executable match wins.
        String path = System.getenv("PATH") + File.pathSeparator + "/usr/sbin" + File.pathSeparator + "/usr/local/sbin";
        for (String dir : path.split(File.pathSeparator)) {
            File file = new File(dir, name);
            if (file.canExecute()) {
                return file.getPath();
            }
        }
        throw new AssertionError(name + " is not installed: the telemetry tests need Debian's mosquitto"
                + " (apt-get install -y mosquitto; .ci/run installs it)");
    }

    @Override
    public void close() throws Exception {
        // destroy() asks the process to end, and the wait is capped at 10 s. The directory holds
        // only plain files, so deleting each one and then the directory removes everything.
        process.destroy();
        process.waitFor(10, TimeUnit.SECONDS);
        try (Stream<Path> files = Files.list(dir)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.delete(file);
            }
        }
        Files.delete(dir);
    }
}
