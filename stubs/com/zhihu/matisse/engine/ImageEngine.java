// Small working replacement for zhihu Matisse's ImageEngine (not served here): the type of the
// thumbnail loader handed to the picker. The system picker draws its own thumbnails, so nothing
// here is called.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
