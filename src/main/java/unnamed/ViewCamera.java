package unnamed;

class ViewCamera{
    private int width;
    private int height;
    private ExportProfile lens;
    private double fov;
    private double scale;

    public double getScale() {
        return this.scale;
    }

    public double getInverseScale() {
        return 1.0 / scale;
    }

    private double viewSize;

    public double getViewSize() {
        return viewSize;
    }

    /** The width the view covers, in world units, on the plane it looks at (see {@link #lookAt}). */
    public double extent;

    /** Aims the view at a plane the given distance along the lens axis: sets the extent seen there. */
    public void lookAt(double distance) {
        extent = viewSize * distance;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int scaleToPixels(double value) {
        return (int) Math.round(scale * (value));
    }

    public double halfAngleTangent(double angle) {
        return Math.atan(0.5 * (angle));
    }



    public ViewCamera(ExportProfile lens, int width, int height, double fov) {
        this.lens = lens;
        this.width = width;
        this.height = height;
        setFov(fov);
    }

    public void setFov(double fov) {
        this.fov = fov;
        double tangent = Math.tan(0.5 * this.fov);
        viewSize = 2.0 * tangent;
        scale = width / viewSize;
    }


}
