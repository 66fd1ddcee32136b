package tv.caldalin.android.sdk;

public final class R {
    private R() {
    }

    public final static class string {
        private string() {
        }

        public final static int app_name = 0x7f12002c;
        public final static int version = 0x7f120325;
    }
}
