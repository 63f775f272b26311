/*
 * Removes the playback's cover view from its container and then recycles the cover bitmap unless
 * it is already recycled; it reads these fields when run, not when constructed.
 */
package com.ixtavio.mobad.banner.view;

final class VideoPlaybackView$2
  implements Runnable
{
  final VideoPlaybackView playback;

  VideoPlaybackView$2(VideoPlaybackView paramVideoPlaybackView)
  {
    this.playback = paramVideoPlaybackView;
  }
  
  @Override
  public final void run()
  {
    if (this.playback.coverView != null) {
      this.playback.container.removeView(this.playback.coverView);
    }
    if ((this.playback.coverBitmap != null) && (!this.playback.coverBitmap.isRecycled())) {
      this.playback.coverBitmap.recycle();
    }
  }
}
