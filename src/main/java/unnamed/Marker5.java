package unnamed;

public @interface Marker5 {
}
