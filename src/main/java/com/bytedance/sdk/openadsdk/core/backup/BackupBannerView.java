/*
 * Builds a fallback banner ad view for an express ad container, using one of three layouts chosen
 * by the container's expected aspect ratio. setup stores the ad data, the host view and the
 * download controller, attaches this view to the host and then calls adjustLayout. adjustLayout
 * picks the closest size spec, computes a pixel size capped at the screen width, and inflates and
 * binds the matching layout. In each layout the close container dismisses an optional dialog and
 * the button calls handleActionClick. Click events are forwarded to the host view, and resource
 * names are rebuilt at runtime by decodeString from a shared short array.
 */
package com.bytedance.sdk.openadsdk.core.backup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.core.model.AdItem;
import com.bytedance.sdk.openadsdk.core.model.ClickAreaInfo;
import com.bytedance.sdk.openadsdk.core.nativeexpress.BackupView;
import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressSizeSpec;
import com.bytedance.sdk.openadsdk.core.nativeexpress.NativeExpressView;
import com.bytedance.sdk.openadsdk.downloadnew.core.DownloadController;
import com.bytedance.sdk.openadsdk.image.RequestManager;
import com.bytedance.sdk.openadsdk.utils.AdJsonUtils;
import com.bytedance.sdk.openadsdk.utils.ResourceUtils;

class BackupBannerView extends BackupView {

  /**
   * Host view that this banner adds itself to; it supplies the expected size and receives
   * forwarded events, so it must be set before adjustLayout runs.
   */
  private NativeExpressView expressView;

  private View contentView;

  private DownloadController downloadController;

  /**
   * Optional dialog; when null, a tap on the close container does nothing.
   */
  private Dialog dialog;

  private int layoutType = 1;
  /**
   * Each spec's ratio equals its width divided by its height (300/300, 300/450, 300/200), so a
   * spec chosen by ratio also gives a consistent default size when the expected size is unusable.
   */
  private static final ExpressSizeSpec[] sizeSpecs = {
      new ExpressSizeSpec(1, 1f, 300, 300),
      new ExpressSizeSpec(2, 2f / 3f, 300, 450),
      new ExpressSizeSpec(3, 1.5f, 300, 200),
  };

  public BackupBannerView(@NonNull Context context) {
    super(context);
    // Stores the context in the inherited field because the render methods use this.context for
    // inflation, resource lookup and image loading.
    this.context = context;
  }

  public void setDialog(Dialog dialog) {
    this.dialog = dialog;
  }

  /**
   * Order matters: adInfo and expressView are assigned before adjustLayout because it reads the
   * expected size and the render methods read adInfo; the view is attached first so adjustLayout
   * can update existing layout params.
   */
  void setup(
      AdInfo adInfo, NativeExpressView expressView, DownloadController liveDownloadListener) {
    setBackgroundColor(Color.WHITE);
    this.adInfo = adInfo;
    this.expressView = expressView;
    this.downloadController = liveDownloadListener;
    this.tag = decodeString(271, 282, 9911);
    this.expressView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    adjustLayout();
  }

  /**
   * 自适应实现
   */
  private void adjustLayout() {
    // The spec is chosen from the raw expected size, even when that size is later ignored for
    // being zero or negative.
    ExpressSizeSpec expressSizeSpec = findClosestSizeSpec(this.expressView.getExpectExpressWidth(), this.expressView.getExpectExpressHeight());
    float width;
    float height;
    Context context = this.context;
    // If either expected dimension is not positive, the spec's default dp size is used. Otherwise
    // the shorter side is kept and the other is derived from the spec ratio: 300x450 picks ratio
    // 2/3, so height = 300 / (2/3) = 450; 600x400 picks ratio 1.5, so width = 400 * 1.5 = 600.
    if (expressView.getExpectExpressWidth() <= 0 || expressView.getExpectExpressHeight() <= 0) {
      width = expressSizeSpec.width;
      height = expressSizeSpec.height;
    } else if (expressView.getExpectExpressWidth() <= expressView.getExpectExpressHeight()) {
      width = expressView.getExpectExpressWidth();
      height = expressView.getExpectExpressWidth() / expressSizeSpec.ratio;
    } else {
      width = expressView.getExpectExpressHeight() * expressSizeSpec.ratio;
      height = expressView.getExpectExpressHeight();
    }
    this.width = AdJsonUtils.dpToPx(context, width);
    this.height = AdJsonUtils.dpToPx(context, height);
    // Caps the width at the screen width and scales the height by the same factor, e.g. 1200x800
    // px on a 1080 px screen gives scale 0.9 and 1080x720.
    if (this.width > 0 && this.width > AdJsonUtils.getScreenWidth(this.context)) {
      float scale = AdJsonUtils.getScreenWidth(this.context) / (float) this.width;
      this.width = AdJsonUtils.getScreenWidth(this.context);
      this.height = Float.valueOf(this.height * scale).intValue();
    }
    // Reuses the params set when setup attached this view, so the host keeps its params type; new
    // params are created only if none exist.
    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    if (layoutParams == null) {
      layoutParams = new ViewGroup.LayoutParams(this.width, this.height);
    }
    layoutParams.width = this.width;
    layoutParams.height = this.height;
    setLayoutParams(layoutParams);
    if (expressSizeSpec.type == 1) {
      renderStandardLayout();
    } else if (expressSizeSpec.type == 2) {
      renderLargeLayout();
    } else if (expressSizeSpec.type == 3) {
      renderSmallLayout();
    } else {
      renderStandardLayout();
    }
  }

  /**
   * Returns the spec whose ratio is nearest width/height. The <= test lets a later spec win a tie:
   * 500x400 gives 1.25, which is 0.25 from both 1 and 1.5, so type 3 is chosen. A zero height
   * makes the ratio infinite or NaN, every difference then fails the test, and the first spec is
   * returned.
   */
  private ExpressSizeSpec findClosestSizeSpec(int width, int height) {
    try {
      float ratio = (float) width / (float) height;
      float minDifference = Float.MAX_VALUE;
      ExpressSizeSpec bestMatch = sizeSpecs[0];
      ExpressSizeSpec[] specs = sizeSpecs;
      for (ExpressSizeSpec expressSizeSpec : specs) {
        float difference = Math.abs(expressSizeSpec.ratio - ratio);
        if (difference <= minDifference) {
          bestMatch = expressSizeSpec;
          minDifference = difference;
        }
      }
      return bestMatch;
    } catch (Throwable t) {
      return sizeSpecs[0];
    }
  }

  private void renderStandardLayout() {
    // With attachToRoot true, inflate returns this view as the root, so the findViewById lookups
    // below search the newly attached children.
    this.contentView = LayoutInflater.from(this.context).inflate(ResourceUtils.getLayoutId(this.context, decodeString(0, 24, 9086)), this, true);
    ImageView logo = this.contentView.findViewById(ResourceUtils.getId(this.context, decodeString(24, 33, 1920)));
    View container = this.contentView.findViewById(ResourceUtils.getId(this.context, decodeString(33, 44, 3350)));
    ImageView image = this.contentView.findViewById(ResourceUtils.getId(this.context, decodeString(44, 54, 3855)));
    TextView title = this.contentView.findViewById(ResourceUtils.getId(this.context, decodeString(54, 65, 7313)));
    TextView description = this.contentView.findViewById(ResourceUtils.getId(this.context, decodeString(65, 75, 3977)));
    TextView source = this.contentView.findViewById(ResourceUtils.getId(this.context, decodeString(75, 89, 574)));
    TextView buttonText = this.contentView.findViewById(ResourceUtils.getId(this.context, decodeString(89, 102, 8078)));
    int radius = (int) AdJsonUtils.dpToPxFloat(this.context, 15.0F);
    // Enlarges the close container's touch target by 15 dp on every side before its dismiss
    // listener is bound.
    AdJsonUtils.expandTouchArea(container, radius, radius, radius, radius);
    bindDismissClick(container);
    buttonText.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        handleActionClick();
      }
    });
    // The source text is only replaced when non-empty, so otherwise the layout's own text stays.
    if (!TextUtils.isEmpty(this.adInfo.getSource())) {
      source.setText(this.adInfo.getSource());
    }
    loadImage(logo);
    // The main image comes from getPrimaryItem, while the logo view is filled by loadImage from
    // the first entry of getItems.
    RequestManager.getInstance(this.context).displayImage(this.adInfo.getPrimaryItem().getUrl(), image);
    title.setText(this.getTitle());
    description.setText(this.getDescription());
    // The banner root is made non-clickable while the source and button stay clickable, limiting
    // taps to those views.
    setViewClickable(this, false);
    setViewClickable(source, true);
    setViewClickable(buttonText, true);
  }

  private void loadImage(ImageView logo) {
    // Precondition: getItems must hold at least one entry whose element is an AdItem, otherwise
    // get(0) or the cast throws.
    String logoUrl = ((AdItem) this.adInfo.getItems().get(0)).getUrl();
    RequestManager.getInstance(this.context).displayImage(logoUrl, logo);
  }

  /**
   * Same binding steps as renderStandardLayout, but with a different layout and id names for the
   * tall 2/3 spec.
   */
  private void renderLargeLayout() {
    this.contentView = LayoutInflater.from(this.context).inflate(ResourceUtils.getLayoutId(this.context, decodeString(102, 126, 3598)), this, true);
    ImageView logo = this.contentView.findViewById(ResourceUtils.getId(this.context, decodeString(126, 135, 1802)));
    View container = this.contentView.findViewById(ResourceUtils.getId(this.context, decodeString(135, 146, 4117)));
    ImageView image = this.contentView.findViewById(ResourceUtils.getId(this.context, decodeString(146, 156, 2335)));
    TextView title = this.contentView.findViewById(ResourceUtils.getId(this.context, decodeString(156, 167, 8762)));
    TextView description = this.contentView.findViewById(ResourceUtils.getId(this.context, decodeString(167, 177, 2303)));
    TextView source = this.contentView.findViewById(ResourceUtils.getId(this.context, decodeString(177, 191, 5602)));
    TextView buttonText = this.contentView.findViewById(ResourceUtils.getId(this.context, decodeString(191, 204, 2434)));
    int radius = (int) AdJsonUtils.dpToPxFloat(this.context, 15.0F);
    AdJsonUtils.expandTouchArea(container, radius, radius, radius, radius);
    bindDismissClick(container);
    buttonText.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        handleActionClick();
      }
    });
    if (!TextUtils.isEmpty(this.adInfo.getSource())) {
      source.setText(this.adInfo.getSource());
    }

    loadImage(logo);
    RequestManager.getInstance(this.context).displayImage(this.adInfo.getPrimaryItem().getUrl(), image);
    title.setText(this.getTitle());
    description.setText(this.getDescription());
    setViewClickable(this, false);
    setViewClickable(source, true);
    setViewClickable(buttonText, true);
  }

  /**
   * Compact layout for the wide 1.5 spec: it binds only the logo, description, close container and
   * button, with no title, source or main image.
   */
  private void renderSmallLayout() {
    this.contentView = LayoutInflater.from(this.context).inflate(ResourceUtils.getLayoutId(this.context, decodeString(204, 228, 8645)), this, true);
    ImageView logo = this.contentView.findViewById(ResourceUtils.getId(this.context, decodeString(228, 237, 9023)));
    View container = this.contentView.findViewById(ResourceUtils.getId(this.context, decodeString(237, 248, 1002)));
    TextView description = this.contentView.findViewById(ResourceUtils.getId(this.context, decodeString(248, 258, 223)));
    TextView buttonText = this.contentView.findViewById(ResourceUtils.getId(this.context, decodeString(258, 271, 6079)));
    int radius = (int) AdJsonUtils.dpToPxFloat(this.context, 15.0F);
    AdJsonUtils.expandTouchArea(container, radius, radius, radius, radius);
    bindDismissClick(container);
    buttonText.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        handleActionClick();
      }
    });
    loadImage(logo);
    description.setText(this.getDescription());
    setViewClickable(this, false);
    setViewClickable(this.contentView, true);
    setViewClickable(buttonText, true);
  }

  /**
   * Null targets are skipped so a layout lacking the container does not crash the render method.
   */
  private void bindDismissClick(View target) {
    if (target == null) {
      return;
    }
    target.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reads the dialog field when the tap happens, so a dialog set after rendering is still
        // dismissed.
        if (dialog != null) dialog.dismiss();
      }
    });
  }

  @Override
  protected void dispatchEvent(
      int type, ClickAreaInfo clickAreaInfo) {
    // Events are dropped when no host view was set through setup.
    if (this.expressView != null) {
      this.expressView.dispatchEvent(type, clickAreaInfo);
    }
  }
	private static short[] encodedStrings = {8970, 8970, 8993, 8988, 8991, 8989, 8981, 8971, 8974, 8993, 8983, 8976, 8973,
            8987, 8972, 8970, 8993, 8978, 8991, 8967, 8977, 8971, 8970, 9039, 2036, 2036, 2015, 2018, 2037, 2015, 2025,
            2029, 2023, 3426, 3426, 3401, 3444, 3427, 3401, 3445, 3450, 3449, 3429, 3443, 3963, 3963, 3920, 3949, 3962,
            3920, 3942, 3948, 3936, 3937, 7397, 7397, 7374, 7411, 7396, 7374, 7397, 7416, 7397, 7421, 7412, 4093, 4093,
            4054, 4075, 4092, 4054, 4077, 4076, 4090, 4074, 586, 586, 609, 604, 587, 609, 602, 593, 585, 592, 594, 593,
            607, 602, 8186, 8186, 8145, 8172, 8187, 8145, 8170, 8167, 8189, 8162, 8167, 8165, 8171, 3706, 3706, 3665,
            3692, 3695, 3693, 3685, 3707, 3710, 3665, 3687, 3680, 3709, 3691, 3708, 3706, 3665, 3682, 3695, 3703, 3681,
            3707, 3706, 3644, 1918, 1918, 1877, 1896, 1919, 1877, 1891, 1895, 1901, 4193, 4193, 4170, 4215, 4192, 4170,
            4214, 4217, 4218, 4198, 4208, 2411, 2411, 2368, 2429, 2410, 2368, 2422, 2428, 2416, 2417, 8782, 8782, 8805,
            8792, 8783, 8805, 8782, 8787, 8782, 8790, 8799, 2187, 2187, 2208, 2205, 2186, 2208, 2203, 2202, 2188, 2204,
            5526, 5526, 5565, 5504, 5527, 5565, 5510, 5517, 5525, 5516, 5518, 5517, 5507, 5510, 2550, 2550, 2525, 2528,
            2551, 2525, 2534, 2539, 2545, 2542, 2539, 2537, 2535, 8625, 8625, 8602, 8615, 8612, 8614, 8622, 8624, 8629,
            8602, 8620, 8619, 8630, 8608, 8631, 8625, 8602, 8617, 8612, 8636, 8618, 8624, 8625, 8694, 9035, 9035, 9056,
            9053, 9034, 9056, 9046, 9042, 9048, 926, 926, 949, 904, 927, 949, 905, 902, 901, 921, 911, 171, 171, 128,
            189, 170, 128, 187, 186, 172, 188, 6091, 6091, 6112, 6109, 6090, 6112, 6107, 6102, 6092, 6099, 6102, 6100,
            6106, 9950, 9945, 9923, 9938, 9925, 9942, 9940, 9923, 9950, 9944, 9945};

  /**
   * Rebuilds a string by XOR-ing each entry of encodedStrings from start up to but excluding end
   * with delta and keeping the low 16 bits as a char. Callers use adjacent ranges, and end must be
   * at least start and no larger than the array length, or the allocation or indexing throws.
   */
  private static String decodeString(int start, int end, int delta) {
    char[] chars = new char[end - start];
    for (int i = 0; i < end - start; ++i) {
      chars[i] = (char) (encodedStrings[start + i] ^ delta);
    }
    return new String(chars);
  }
}
