// Small working replacement for zhihu Matisse's GlideEngine (not served here): the Glide choice
// of thumbnail loader; the system picker draws its own thumbnails.
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
