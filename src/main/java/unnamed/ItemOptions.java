package unnamed;

/** How an import finds the point sources it reads: not chosen yet, a folder of locator files, PTS text files or E57 scans. */
public enum ItemOptions {
    UNDEFINED,
    LOCATORS,
    PTS,
    E57;

    /**
     * The point sources the import reads: the text files at the settings' path (the files in it, for a
     * folder), one point a line. E57 scans and an undefined mode have no text reader here: none.
     */
    public java.util.List<LineSource> listSources(ChunkCacheLoader loader, ImportSettings settings) {
        java.util.List<LineSource> sources = new java.util.ArrayList<>();
        // Only LOCATORS and PTS are read here; other modes, or missing settings or path, give an
        // empty list.
        if ((this != LOCATORS && this != PTS) || settings == null || settings.path == null)
            return sources;
        java.io.File at = settings.path.toFile();
        // A folder gives only its plain files, not subfolders; listFiles yields null when the
        // folder cannot be listed.
        java.io.File[] files = at.isDirectory() ? at.listFiles(java.io.File::isFile) : new java.io.File[] { at };
        if (files == null)
            return sources;
        // Sorted by path, so the sources come in the same order on every run.
        java.util.Arrays.sort(files);
        // Also drops a single path that is not an existing file.
        for (java.io.File file : files)
            if (file.isFile())
                sources.add(new LineSource() {
                    @Override
                    public java.util.stream.Stream<Point2> streamFrom(int firstPoint) {
                        try {
                            // A fresh flag for each call, so every stream passes true for its own
                            // first line only.
                            java.util.concurrent.atomic.AtomicBoolean first = new java.util.concurrent.atomic.AtomicBoolean(true);
                            return java.nio.file.Files.lines(file.toPath())
                                    .map(line -> RecordParser.parseLine(line, first.getAndSet(false)))
                                    .filter(java.util.Objects::nonNull).skip(Math.max(0, firstPoint));
                        } catch (java.io.IOException e) {
                            // An unreadable file is logged and yields no points instead of failing
                            // the import.
                            Log.LOGGER.error(Log.stackTraceOf(e));
                            return java.util.stream.Stream.empty();
                        }
                    }

                    @Override
                    public String toString() {
                        return file.getName();
                    }
                });
        return sources;
    }

    /** The bounds of the points of the sources that the settings' point filter accepts (all without one). */
    public BoundingBox2 computeBounds(java.util.List<LineSource> sources, ImportSettings settings) {
        BoundingBox2 bounds = new BoundingBox2();
        java.util.function.Predicate<Point2> accept = settings != null ? settings.pointPredicate : null;
        for (LineSource source : sources)
            for (Point2 point : source)
                if (accept == null || accept.test(point))
                    bounds.include(point);
        return bounds;
    }
}
