package tunein.prompts;

import android.content.Context;
import android.content.Intent;

import tunein.library.common.TuneIn;

/**
 * Opens the ratings prompt by starting PromptActivity, which shows the love prompt first.
 */
public class LaunchPrompt implements ILaunchPrompt {
    @Override
    public void buildLovePrompt() {
        Context context = TuneIn.get();
        Intent intent = new Intent(context, PromptActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
