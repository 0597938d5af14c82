package com.zalnevex.ratemyapp;

public final class R {
    private R() {}

    public static final class string {
        public static final int email_feedback = 0x7f0c002b;
        public static final int email_subject = 0x7f0c002c;
        public static final int later_button = 0x7f0c002f;
        public static final int never_button = 0x7f0c004a;
        public static final int not_now = 0x7f0c004b;
        public static final int rate = 0x7f0c004d;
        public static final int rate_button = 0x7f0c004e;
        public static final int rate_message = 0x7f0c004f;
        public static final int rate_score = 0x7f0c0050;
        public static final int send_email = 0x7f0c0059;
        public static final int value_email = 0x7f0c005b;
        public static final int value_store = 0x7f0c005c;
        private string() {}
    }
}
