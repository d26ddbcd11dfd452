package in.galvivex.earn;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int brand_emerald = 0x7f050021;
  }

  public static final class drawable {
    private drawable() {}

    public static int brand_mark = 0x7f07007c;

    public static int hero_growth = 0x7f07009f;

    public static int ic_launcher_background = 0x7f0700aa;

    public static int ic_launcher_foreground_brand = 0x7f0700ab;

    public static int social_facebook = 0x7f0700ff;

    public static int social_instagram = 0x7f070100;

    public static int social_linkedin = 0x7f070101;

    public static int social_telegram = 0x7f070102;

    public static int social_whatsapp = 0x7f070103;

    public static int social_x = 0x7f070104;

    public static int social_youtube = 0x7f070105;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_round = 0x7f0d0001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f10001c;

    public static int default_web_client_id = 0x7f100046;

    public static int gcm_defaultSenderId = 0x7f100051;

    public static int google_api_key = 0x7f100052;

    public static int google_app_id = 0x7f100053;

    public static int google_crash_reporting_api_key = 0x7f100054;

    public static int google_storage_bucket = 0x7f100055;

    public static int project_id = 0x7f10010d;
  }

  public static final class style {
    private style() {}

    public static int Theme_EarnGalvivex = 0x7f11022c;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 0x7f130000;

    public static int network_security_config = 0x7f130003;
  }
}
