package extension

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.youth.banner.loader.ImageLoader

class GlideImageLoader : ImageLoader() {
    /**
     * 加载图片
     *
     * @param context 上下文
     * @param path 图片路径path，uri，file或资源id
     * @param imageView 要显示的imageView
     */
    override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
        // The image first shows at 10% of full size, then the full-size image replaces it.
        Glide.with(context).load(path).thumbnail(0.1f).into(imageView)
    }
}
