package com.ironsource.adqualitysdk.sdk.bridge;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.List;

public final class PresageSettingsCommand extends BaseCommand implements CommandHandler {

    public final SettingsState builder = new SettingsState();

    @Override
    public final Object execute(CommandContext commandContext, String key, ArrayList context, ResolverContext resolver, CommandCallback callback) {
        try {
            if (key.equals(intKeyA)) {
                int keepBlockingTime = (Integer) CommandArgs.arg(context, 0, Integer.class);
                builder.keepBlockingTime = keepBlockingTime;
                return this;
            } else if (key.equals(listKey)) {
                List _httpsUrls = (List) CommandArgs.arg(context, 0, List.class);
                builder.httpsUrls = _httpsUrls;
                return this;
            } else if (key.equals(intKeyB)) {
                int allowedStart = (Integer) CommandArgs.arg(context, 0, Integer.class);
                builder.allowedStart = allowedStart;
                return this;
            } else if (key.equals(boolKey)) {
                boolean enableSwipe = (Boolean) CommandArgs.arg(context, 0, Boolean.class);
                builder.enableSwipe = enableSwipe;
                return this;
            } else if (key.equals(classKey)) {
                Class adapterClass = (Class) CommandArgs.arg(context, 0, Class.class);
                builder.adapterClass = adapterClass;
                return this;
            } else if (key.equals(addClassKey)) {
                Class extraClass = (Class) CommandArgs.arg(context, 0, Class.class);
                builder.extraClasses.add(extraClass);
                return this;
            } else if (key.equals(StringFog.decrypt("", ""))) {
                int interstitialSkipTextSize = (Integer) CommandArgs.arg(context, 0, Integer.class);
                builder.interstitialSkipTextSize = interstitialSkipTextSize;
                return this;
            } else if (key.equals(StringFog.decrypt("", ""))) {
                boolean enableLandscape = (Boolean) CommandArgs.arg(context, 0, Boolean.class);
                int landscapeOrientation = context.size() > 1 ? ((Integer) CommandArgs.arg(context, 1, Integer.class)).intValue() : -1;
                builder.enableLandscape = enableLandscape;
                builder.landscapeOrientation = landscapeOrientation;
                return this;
            } else if (key.equals(StringFog.decrypt("", ""))) {
                int gravityCloseButton = (Integer) CommandArgs.arg(context, 0, Integer.class);
                builder.gravityCloseButton = gravityCloseButton;
                return this;
            } else if (key.equals(StringFog.decrypt("", ""))) {
                builder.build();
                return this;
            } else if (key.equals(StringFog.decrypt("", ""))) {
                return builder;
            }

            String method = StringFog.decrypt("", "");
            UnsupportedCommand asset = new UnsupportedCommand(commandContext, callback, method, key);
            asset.execute(commandContext.getSource());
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

    public static final String addClassKey = StringFog.decrypt("", "");
    public static final String intKeyA = StringFog.decrypt("", "");
    public static final String boolKey = StringFog.decrypt("", "");
    public static final String intKeyB = StringFog.decrypt("", "");
    public static final String classKey = StringFog.decrypt("", "");
    public static final String listKey = StringFog.decrypt("", "");
}
