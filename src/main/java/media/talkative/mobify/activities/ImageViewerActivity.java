/*
 * Shows one image from the URL in the "url" extra, under a toolbar titled with the "organization"
 * extra. The image is downloaded first and drawn only once that succeeds; a failure shows a
 * generic error and closes the screen.
 */
package media.talkative.mobify.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import br.com.cni.talkative.R;

import com.squareup.picasso.Picasso;

import com.squareup.picasso.Callback;

import media.talkative.mobify.base.BaseToolbarActivity;

public class ImageViewerActivity extends BaseToolbarActivity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        String url = getIntent().getStringExtra("url");
        String orgName = getIntent().getStringExtra("organization");

        imageView = findViewById(R.id.image_view);

        // Without a url no download starts and the view stays empty, though the title is still
        // set.
        if (url != null) {
            final Uri uri = Uri.parse(url);
            showLoadingSpinner();
            // fetch only fills Picasso's cache; the second load in onSuccess then draws from it,
            // and the spinner stays up until the download has succeeded or failed.
            Picasso.with(this)
                .load(uri.toString())
                .fetch(new Callback() {
                    @Override
                    public void onSuccess() {
                        Picasso.with(ImageViewerActivity.this)
                            .load(uri.toString())
                            .into(ImageViewerActivity.this.imageView);
                        ImageViewerActivity.this.hideLoadingSpinner();
                    }

                    @Override
                    public void onError() {
                        ImageViewerActivity.this.showError(ImageViewerActivity.this.getString(R.string.generic_error));
                        ImageViewerActivity.this.hideLoadingSpinner();
                        ImageViewerActivity.this.finish();
                    }
                });
        }

        // config action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setToolbarTitle(orgName);
    }

    /**
     * Up finishes the activity, returning to whichever screen opened it.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
