package de.teldafen.app;

public final class R {
  private R() {}

  public static final class bool {
    private bool() {}

    public static int two_pane = 0x7f020000;
  }

  public static final class color {
    private color() {}

    public static int icon_background = 0x7f030004;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 0x7f050006;

    public static int ic_mark = 0x7f050007;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f090000;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0a0001;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f0b0000;

    public static int LaunchWindow = 0x7f0b0005;

    public static int TeldafenDark = 0x7f0b000d;

    public static int TeldafenLight = 0x7f0b000e;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f0d0000;

    public static int data_extraction_rules = 0x7f0d0001;
  }
}
