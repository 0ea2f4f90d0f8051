package app.menu;

/** A tile of the reports menu: its title and the line under it. */
public final class MenuItem2 {
    public final String name;
    public final String distance;

    public MenuItem2(String name, String distance) {
        this.name = name;
        this.distance = distance;
    }
}
