/*
 * Stand-in for the Crisp chat SDK's chat screen (see Crisp): no chat service is reached, so the screen only
 * says that the support chat is not available in this build.
 */
package im.crisp.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(Crisp.getWebsiteId() == null
                ? "O chat de suporte não foi configurado."
                : "O chat de suporte não está disponível nesta versão do aplicativo.");
        setContentView(text);
    }
}
