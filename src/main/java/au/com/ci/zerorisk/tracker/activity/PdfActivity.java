/*
 * Fetches a PDF over HTTP into the app's cache on a background task. It then renders each page on
 * the main thread to a white bitmap as wide as the screen and stacks the bitmaps as images. Any
 * download or render failure ends in one error line in the page list.
 */
package au.com.ci.zerorisk.tracker.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.ci.zerorisk.tracker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the PDF at "pdf_url" and shows its pages.
 */
public class PdfActivity extends Activity {

    private TextView mTitle;
    private LinearLayout mPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        mTitle = (TextView) findViewById(R.id.general_title);
        mPages = (LinearLayout) findViewById(R.id.pdf_pages);
        // The intent must supply pdf_url; the title is its last path segment, for example
        // guide.pdf for a URL ending in /docs/guide.pdf.
        String pdfUrl = getIntent().getStringExtra("pdf_url");
        mTitle.setText(Uri.parse(pdfUrl).getLastPathSegment());
        new DownloadTask().execute(pdfUrl);
    }

    private class DownloadTask extends AsyncTask<String, Void, File> {

        @Override
        protected File doInBackground(String... urls) {
            // Every download writes this same cache file, replacing the previous document.
            File file = new File(getCacheDir(), "document.pdf");
            try (InputStream in = new URL(urls[0]).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // Reached only when the whole stream was copied; any exception returns null
                // instead.
                return file;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            // showPages runs only for a downloaded file; a null file and a document with zero
            // pages both give the message.
            if (file == null || !showPages(file)) {
                TextView error = new TextView(PdfActivity.this);
                error.setText("The document could not be opened.");
                mPages.addView(error);
            }
        }
    }

    private boolean showPages(File file) {
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // The height keeps the page's aspect ratio at screen width. For example, a
                    // 612x792 page on a 1080-pixel screen gives 1080*792/612 = 1397. Both max(1,
                    // ...) guards prevent division by a zero page width and a zero-height bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth())), Bitmap.Config.ARGB_8888);
                    // A page with no background would render transparent; the white fill gives it
                    // a paper colour.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(this);
                    image.setImageBitmap(bitmap);
                    image.setAdjustViewBounds(true);
                    mPages.addView(image);
                }
            }
            // An empty document counts as a failure, so the error line is shown.
            return renderer.getPageCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
