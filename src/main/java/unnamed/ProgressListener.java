package unnamed;

public interface ProgressListener {
    /**
     * The names carry no meaning, so callers and implementers must agree on this positional order.
     */
    void onProgress(long firstLong, int firstInt, int secondInt, int thirdInt, long secondLong, long thirdLong, int fourthInt, int fifthInt);
}
