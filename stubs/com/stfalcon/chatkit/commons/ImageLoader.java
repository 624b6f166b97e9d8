// Small working replacement for stfalcon ChatKit's ImageLoader (not served here): the app's hook
// that loads an author's avatar URL into an ImageView.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url);
}
