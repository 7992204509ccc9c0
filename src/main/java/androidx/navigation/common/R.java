package androidx.navigation.common;

public final class R {
    private R() {}

    public static final class attr {
        public static final int action = 2130903043;
        public static final int argType = 2130903098;
        public static final int destination = 2130903391;
        public static final int enterAnim = 2130903442;
        public static final int exitAnim = 2130903450;
        public static final int launchSingleTop = 2130903633;
        public static final int mimeType = 2130903891;
        public static final int nullable = 2130903994;
        public static final int popEnterAnim = 2130904061;
        public static final int popExitAnim = 2130904062;
        public static final int popUpTo = 2130904063;
        public static final int popUpToInclusive = 2130904064;
        public static final int popUpToSaveState = 2130904065;
        public static final int restoreState = 2130904100;
        public static final int route = 2130904106;
        public static final int startDestination = 2130904204;
        public static final int uri = 2130904406;
        private attr() {}
    }

    public static final class styleable {
        public static final int NavAction_android_id = 0x00000000;
        public static final int NavAction_destination = 0x00000001;
        public static final int NavAction_enterAnim = 0x00000002;
        public static final int NavAction_exitAnim = 0x00000003;
        public static final int NavAction_launchSingleTop = 0x00000004;
        public static final int NavAction_popEnterAnim = 0x00000005;
        public static final int NavAction_popExitAnim = 0x00000006;
        public static final int NavAction_popUpTo = 0x00000007;
        public static final int NavAction_popUpToInclusive = 0x00000008;
        public static final int NavAction_popUpToSaveState = 0x00000009;
        public static final int NavAction_restoreState = 0x0000000a;
        public static final int NavArgument_android_defaultValue = 0x00000001;
        public static final int NavArgument_android_name = 0x00000000;
        public static final int NavArgument_argType = 0x00000002;
        public static final int NavArgument_nullable = 0x00000003;
        public static final int NavDeepLink_action = 0x00000001;
        public static final int NavDeepLink_android_autoVerify = 0x00000000;
        public static final int NavDeepLink_mimeType = 0x00000002;
        public static final int NavDeepLink_uri = 0x00000003;
        public static final int NavGraphNavigator_startDestination = 0x00000000;
        public static final int Navigator_android_id = 0x00000001;
        public static final int Navigator_android_label = 0x00000000;
        public static final int Navigator_route = 0x00000002;

        public static final int[] NavAction = new int[] {
                16842960, // android:id
                2130903391, // destination
                2130903442, // enterAnim
                2130903450, // exitAnim
                2130903633, // launchSingleTop
                2130904061, // popEnterAnim
                2130904062, // popExitAnim
                2130904063, // popUpTo
                2130904064, // popUpToInclusive
                2130904065, // popUpToSaveState
                2130904100  // restoreState
        };

        public static final int[] NavArgument = new int[] {
                16842755, // android:name
                16843245, // android:defaultValue
                2130903098, // argType
                2130903994  // nullable
        };

        public static final int[] NavDeepLink = new int[] {
                16844014, // android:autoVerify
                2130903043, // action
                2130903891, // mimeType
                2130904406  // uri
        };

        public static final int[] NavGraphNavigator = new int[] {
                2130904204  // startDestination
        };

        public static final int[] Navigator = new int[] {
                16842753, // android:label
                16842960, // android:id
                2130904106  // route
        };

        private styleable() {}
    }
}
