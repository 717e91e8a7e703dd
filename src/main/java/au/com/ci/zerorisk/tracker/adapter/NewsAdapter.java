/*
 * Binds News records to rows showing location, user and text, plus either an embedded video page
 * or a downloaded image. getView reuses rows through a ViewHolder kept as the row tag and hides
 * both media views. It then shows the video when the item has a non-blank video URL, and otherwise
 * the image when it has a non-blank image path. Images load on a background AsyncTask. The image
 * URL is stored as the image view's tag before the task starts, and the task compares against that
 * tag when it finishes.
 */
package au.com.ci.zerorisk.tracker.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.activity.VideoActivity;
import au.com.ci.zerorisk.tracker.fragment.NewsFragment;
import au.com.ci.zerorisk.tracker.model.News;
import au.com.ci.zerorisk.tracker.remoting.utils.RemotingServer;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class NewsAdapter extends ArrayAdapter<News> {

    private static LayoutInflater inflater = null;
    private ArrayList<News> news;
    private static NewsFragment newsFragment;

    public NewsAdapter(Activity a, int textViewResourceId, ArrayList<News> news, NewsFragment fragment) {
        super(a, textViewResourceId, news);
        try {
            this.news = news;
            newsFragment = fragment;
            inflater = (LayoutInflater) a.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {

        }

    }

    public int getCount() {
        return news.size();
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's child views so a recycled row skips findViewById; the video view is a
     * WebView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public ImageView profileImage;
        public TextView location;
        public TextView user;
        public TextView content;
        public ImageView contentImage;
        public WebView videoContent;

        public ViewHolder(View v) {
            super(v);
            this.view = v;

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        ViewHolder viewHolder = null;

        try {

            if (convertView == null) {
                vi = inflater.inflate(R.layout.news_item, null);
                viewHolder = new ViewHolder(vi);

                viewHolder.profileImage = vi.findViewById(R.id.news_profile_image);
                viewHolder.location = vi.findViewById(R.id.news_text_location);
                viewHolder.user = vi.findViewById(R.id.user_news_item);
                viewHolder.content = vi.findViewById(R.id.news_item_content);
                viewHolder.contentImage = vi.findViewById(R.id.news_item_image_content);
                viewHolder.videoContent = vi.findViewById(R.id.news_item_video_content);

                vi.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) vi.getTag();


            viewHolder.location.setText(news.get(position).getLocation());
            viewHolder.user.setText(news.get(position).getUser());
            viewHolder.content.setText(news.get(position).getContent());
            // A recycled row shows no video or image of the item it showed before.
            viewHolder.videoContent.setVisibility(View.GONE);
            viewHolder.contentImage.setVisibility(View.GONE);
            viewHolder.contentImage.setTag(null);



            // Video takes precedence: an item with both a video and an image shows only the video.
            if (StringUtils.isNotBlank(news.get(position).getVideoContent())) {

                // Captured as final so the listeners below open this item's video; they are
                // registered again on each bind, replacing those of the row's previous item.
                final News currentContent = news.get(position);

                viewHolder.videoContent.setWebChromeClient(new WebChromeClient());
                viewHolder.videoContent.setWebViewClient(new WebViewClient() {
                    // Any navigation inside the row's WebView is redirected to VideoActivity with
                    // the item's video URL in the 'url' extra; returning true stops the WebView
                    // from loading the new URL itself.
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent intent = new Intent(NewsAdapter.this.getContext(), VideoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", currentContent.getVideoContent());
                        intent.putExtras(bundle);
                        NewsAdapter.this.getContext().startActivity(intent);
                        return true;
                    }
                });
                viewHolder.videoContent.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       Intent intent = new Intent(NewsAdapter.this.getContext(), VideoActivity.class);
                       intent.putExtra("url", currentContent.getVideoContent());
                       NewsAdapter.this.getContext().startActivity(intent);
                   }
                });
                viewHolder.videoContent.getSettings().setJavaScriptEnabled(true);
                viewHolder.videoContent.getSettings().setAppCacheEnabled(true);
                viewHolder.videoContent.getSettings().setBuiltInZoomControls(true);
                viewHolder.videoContent.getSettings().setSaveFormData(true);

                // Loads the video URL into the row's WebView every time the row is bound,
                // including when a recycled row rebinds the same item.
                viewHolder.videoContent.loadUrl(news.get(position).getVideoContent());
                viewHolder.videoContent.setVisibility(View.VISIBLE);


                viewHolder.videoContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else if (StringUtils.isNotBlank(news.get(position).getImageContent())) {
                // Built from the active server's base URL, the literal 'stores' and the item's
                // image path, with no separator added between 'stores' and the path.
                String imageUrl = RemotingServer.active().getUrl() + "stores" + news.get(position).getImageContent();
                // Tagged before the download starts so DownloadImageTask can later tell whether
                // this view still belongs to the same item.
                viewHolder.contentImage.setTag(imageUrl);
                new DownloadImageTask(viewHolder.contentImage)
                        .execute(imageUrl);
                viewHolder.contentImage.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return vi;
    }

    /**
     * Downloads one image off the main thread and hands the bitmap to the view it was created for;
     * each bind starts a new task, so fast scrolling can leave several in flight for the same
     * view.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView imageView;
        private String urlOfImage;

        public DownloadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        protected void onPreExecute() {
        }

        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is used; it is kept in a field so onPostExecute can compare it
            // with the view's tag.
            urlOfImage = urls[0];
            Bitmap logo = null;
            try {
                // A failed connection or read is printed, and BitmapFactory returns null for data
                // it cannot decode; either way the result is null.
                InputStream is = new URL(urlOfImage).openStream();
                logo = BitmapFactory.decodeStream(is);
                is.close();
            } catch (Exception e) { // Catch the download exception
                e.printStackTrace();
            }
            return logo;
        }

        protected void onPostExecute(Bitmap result) {
            // A null result clears the image view, so a failed download shows no image. A row
            // recycled for another item since keeps that item's image.
            if (urlOfImage.equals(imageView.getTag())) {
                imageView.setImageBitmap(result);
            }
        }
    }

}
