package com.ironsource.adqualitysdk.sdk.bridge;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.List;

public final class PresageSettingsCommand extends BaseCommand implements CommandHandler {

    public final SettingsState builder = new SettingsState();

    @Override
    public final Object execute(CommandContext commandContext, String key, ArrayList args, ResolverContext resolver, CommandCallback callback) {
        try {
            if (key.equals(keepBlockingTimeKey)) {
                builder.keepBlockingTime = (Integer) CommandArgs.arg(args, 0, Integer.class);
                return this;
            } else if (key.equals(httpsUrlsKey)) {
                builder.httpsUrls = (List) CommandArgs.arg(args, 0, List.class);
                return this;
            } else if (key.equals(allowedStartKey)) {
                builder.allowedStart = (Integer) CommandArgs.arg(args, 0, Integer.class);
                return this;
            } else if (key.equals(enableSwipeKey)) {
                builder.enableSwipe = (Boolean) CommandArgs.arg(args, 0, Boolean.class);
                return this;
            } else if (key.equals(adapterClassKey)) {
                builder.adapterClass = (Class) CommandArgs.arg(args, 0, Class.class);
                return this;
            } else if (key.equals(extraClassKey)) {
                builder.extraClasses.add((Class) CommandArgs.arg(args, 0, Class.class));
                return this;
            } else if (key.equals(StringFog.decrypt("", ""))) {
                builder.interstitialSkipTextSize = (Integer) CommandArgs.arg(args, 0, Integer.class);
                return this;
            } else if (key.equals(StringFog.decrypt("", ""))) {
                boolean enableLandscape = (Boolean) CommandArgs.arg(args, 0, Boolean.class);
                int landscapeOrientation = args.size() > 1 ? ((Integer) CommandArgs.arg(args, 1, Integer.class)).intValue() : -1;
                builder.enableLandscape = enableLandscape;
                builder.landscapeOrientation = landscapeOrientation;
                return this;
            } else if (key.equals(StringFog.decrypt("", ""))) {
                builder.gravityCloseButton = (Integer) CommandArgs.arg(args, 0, Integer.class);
                return this;
            } else if (key.equals(StringFog.decrypt("", ""))) {
                builder.build();
                return this;
            } else if (key.equals(StringFog.decrypt("", ""))) {
                return builder;
            }

            String method = StringFog.decrypt("", "");
            UnsupportedCommand unsupportedCommand = new UnsupportedCommand(commandContext, callback, method, key);
            unsupportedCommand.execute(commandContext.getSource());
        } catch (Exception e) {
            CommandErrorLogger.log(
                    commandContext.getSource(),
                    ErrorMessageFormatter.format(
                            "/w==\n",
                            "2Jcld3uLDJE=\n",
                            ErrorMessageBuilder.build("", "", new StringBuilder(), key)
                    ),
                    e,
                    null
            );
        }

        return null;
    }

    public static final String extraClassKey = StringFog.decrypt("", "");
    public static final String keepBlockingTimeKey = StringFog.decrypt("", "");
    public static final String enableSwipeKey = StringFog.decrypt("", "");
    public static final String allowedStartKey = StringFog.decrypt("", "");
    public static final String adapterClassKey = StringFog.decrypt("", "");
    public static final String httpsUrlsKey = StringFog.decrypt("", "");
}
