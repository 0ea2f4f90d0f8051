package app.menu;

/** A tile of the reports menu: its title and the line under it. */
public final class ReportMenuItem {
    public final String name;
    public final String description;

    public ReportMenuItem(String name, String description) {
        this.name = name;
        this.description = description;
    }
}
