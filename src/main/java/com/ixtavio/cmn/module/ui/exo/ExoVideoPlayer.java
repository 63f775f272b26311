/*
 * Wraps an ExoPlayer behind the shared video view contract. The constructor builds the player with
 * an adaptive track selector, binds it to a SurfaceView and creates a data source factory;
 * setVideoUrl then turns a URL into a progressive media source and prepares it. Player callbacks
 * move the integer state inherited from the base view (1 after prepare, 2 once ready with play
 * requested, 4 while buffering, 5 at the end, -1 on error) and forward each transition to the
 * PlayerStateListener. pause sets 3 and saves lastPosition, which resume seeks back to. release
 * frees the player and drops the view, source and factory references.
 */
package com.ixtavio.cmn.module.ui.exo;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.util.StringUtils;
import com.ixtavio.cmn.module.ui.video.BaseVideoView;
import com.ixtavio.cmn.module.ui.video.VideoPlayer;
import com.ixtavio.cmn.module.ui.video.listener.PlayerStateListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import android.view.SurfaceView;

/**
 * Implements Player.Listener itself so the constructor can register this instance and receive
 * playback, timeline, track and error callbacks directly.
 */
public final class ExoVideoPlayer extends BaseVideoView implements VideoPlayer, Player.Listener {
      /**
       * Static table read by the class decode method: each call passes a half-open slice [start,
       * end) and a key, and the slices sit back to back. Most log calls pair a 14-entry slice for
       * the tag with a longer slice for the message, for example decode(0, 14, …) followed by
       * decode(14, 24, …).
       */
      private static short[] ENCODED = {10124, 10161, 10150, 10143, 10144, 10157, 10156, 10150, 10137, 10149, 10152, 10160,
            10156, 10171, 5337, 5342, 5337, 5316, 5344, 5340, 5329, 5321, 5333, 5314, 7706, 7719, 7728, 7689, 7734,
            7739, 7738, 7728, 7695, 7731, 7742, 7718, 7738, 7725, 5821, 5760, 5783, 5806, 5777, 5788, 5789, 5783, 5800,
            5780, 5785, 5761, 5789, 5770, 3690, 3693, 3690, 3703, 3667, 3695, 3682, 3706, 3686, 3697, 3669, 3690, 3686,
            3700, 6434, 6431, 6408, 6449, 6414, 6403, 6402, 6408, 6455, 6411, 6406, 6430, 6402, 6421, 934, 923, 908,
            949, 906, 903, 902, 908, 947, 911, 898, 922, 902, 913, 3954, 3919, 3928, 3937, 3934, 3923, 3922, 3928, 3943,
            3931, 3926, 3918, 3922, 3909, 3896, 3886, 3903, 3869, 3876, 3879, 3902, 3878, 3886, 3947, 3958, 1041, 1068,
            1083, 1026, 1085, 1072, 1073, 1083, 1028, 1080, 1077, 1069, 1073, 1062, 3134, 3135, 3073, 3134, 3106, 3128,
            3109, 3128, 3134, 3135, 3093, 3128, 3106, 3122, 3134, 3135, 3109, 3128, 3135, 3108, 3128, 3109, 3112, 3185,
            3107, 3124, 3120, 3106, 3134, 3135, 3180, 863, 866, 885, 844, 883, 894, 895, 885, 842, 886, 891, 867, 895,
            872, 7942, 7943, 7997, 7963, 7944, 7946, 7938, 7962, 7978, 7937, 7944, 7943, 7950, 7948, 7949, 8009, 7965,
            7963, 7944, 7946, 7938, 7982, 7963, 7942, 7964, 7961, 7962, 8020, 2866, 2857, 2864, 2864, 4857, 4769, 4775,
            4788, 4790, 4798, 4742, 4784, 4793, 4784, 4790, 4769, 4796, 4794, 4795, 4774, 4840, 1385, 1394, 1387, 1387,
            8223, 8226, 8245, 8204, 8243, 8254, 8255, 8245, 8202, 8246, 8251, 8227, 8255, 8232, 5005, 5004, 5042, 5006,
            4995, 5019, 4999, 5008, 5031, 5008, 5008, 5005, 5008, 5058, 4999, 5008, 5008, 5005, 5008, 5087, 37, 62, 39,
            39, 684, 686, 698, 700, 682, 757, 7726, 7733, 7724, 7724, 4036, 3973, 3981, 3995, 3995, 3977, 3983, 3981,
            4050, 8718, 8725, 8716, 8716, 860, 839, 834, 839, 838, 862, 839, 777, 844, 859, 859, 838, 859, 775, 7172,
            7225, 7214, 7191, 7208, 7205, 7204, 7214, 7185, 7213, 7200, 7224, 7204, 7219, 2611, 2574, 2585, 2592, 2591,
            2578, 2579, 2585, 2598, 2586, 2583, 2575, 2579, 2564, 4901, 4900, 4890, 4902, 4907, 4915, 4904, 4907, 4905,
            4897, 4890, 4907, 4920, 4907, 4903, 4911, 4926, 4911, 4920, 4921, 4873, 4898, 4907, 4900, 4909, 4911, 4910,
            4970, 4922, 4902, 4907, 4915, 4904, 4907, 4905, 4897, 4890, 4907, 4920, 4907, 4903, 4911, 4926, 4911, 4920,
            4921, 4983, 3998, 3973, 3996, 3996, 3517, 3456, 3479, 3502, 3473, 3484, 3485, 3479, 3496, 3476, 3481, 3457,
            3485, 3466, 7426, 7427, 7481, 7428, 7424, 7432, 7425, 7428, 7427, 7432, 7470, 7429, 7436, 7427, 7434, 7432,
            7433, 7501, 7449, 7428, 7424, 7432, 7425, 7428, 7427, 7432, 7504, 9611, 9616, 9609, 9609, 7530, 7467, 7463,
            7464, 7471, 7456, 7459, 7477, 7474, 7547, 3848, 3859, 3850, 3850, 9805, 9747, 9732, 9728, 9746, 9742, 9743,
            9820, 7386, 7399, 7408, 7369, 7414, 7419, 7418, 7408, 7375, 7411, 7422, 7398, 7418, 7405, 457, 479, 462,
            492, 467, 478, 479, 469, 490, 475, 462, 466, 410, 458, 475, 462, 466, 391, 1289, 1298, 1291, 1291, 488, 469,
            450, 507, 452, 457, 456, 450, 509, 449, 460, 468, 456, 479, 3809, 3814, 3809, 3836, 3781, 3821, 3820, 3809,
            3817, 3803, 3815, 3837, 3834, 3819, 3821, 3752, 3832, 3817, 3836, 3808, 3765, 2174, 2149, 2172, 2172, 2964,
            2985, 3006, 2951, 3000, 2997, 2996, 3006, 2945, 3005, 2992, 2984, 2996, 2979, 5792, 5799, 5792, 5821, 5764,
            5804, 5805, 5792, 5800, 5786, 5798, 5820, 5819, 5802, 5804, 5865, 5817, 5800, 5821, 5793, 5865, 5792, 5818,
            5865, 5799, 5820, 5797, 5797, 5864, 5864, 5864, 3277, 3312, 3303, 3294, 3297, 3308, 3309, 3303, 3288, 3300,
            3305, 3313, 3309, 3322, 409, 420, 435, 394, 437, 440, 441, 435, 396, 432, 445, 421, 441, 430, 8294, 8314,
            8311, 8303, 8256, 8319, 8306, 8307, 8313, 8246, 8315, 8277, 8291, 8292, 8292, 8307, 8312, 8290, 8261, 8290,
            8311, 8290, 8307, 8235, 3318, 3275, 3292, 3301, 3290, 3287, 3286, 3292, 3299, 3295, 3282, 3274, 3286, 3265,
            3961, 3908, 3923, 3946, 3925, 3928, 3929, 3923, 3948, 3920, 3933, 3909, 3929, 3918, 269, 304, 295, 286, 289,
            300, 301, 295, 280, 292, 297, 305, 301, 314, 2254, 2255, 2285, 2254, 2240, 2245, 2248, 2255, 2246, 2274,
            2249, 2240, 2255, 2246, 2244, 2245, 2204, 2488, 2437, 2450, 2475, 2452, 2457, 2456, 2450, 2477, 2449, 2460,
            2436, 2456, 2447, 4415, 4414, 4352, 4412, 4401, 4393, 4405, 4386, 4355, 4388, 4401, 4388, 4405, 4371, 4408,
            4401, 4414, 4407, 4405, 4404, 4464, 4384, 4412, 4401, 4393, 4359, 4408, 4405, 4414, 4354, 4405, 4401, 4404,
            4393, 4461, 2698, 2774, 2762, 2759, 2783, 2756, 2759, 2757, 2765, 2805, 2770, 2759, 2770, 2755, 2715, 4171,
            4214, 4193, 4184, 4199, 4202, 4203, 4193, 4190, 4194, 4207, 4215, 4203, 4220, 3507, 3485, 3499, 3500, 3500,
            3515, 3504, 3498, 3469, 3498, 3519, 3498, 3515, 3555, 6598, 6651, 6636, 6613, 6634, 6631, 6630, 6636, 6611,
            6639, 6626, 6650, 6630, 6641, 221, 224, 247, 206, 241, 252, 253, 247, 200, 244, 249, 225, 253, 234, 4822,
            4820, 4805, 4853, 4804, 4803, 4816, 4805, 4824, 4830, 4831, 4748, 8898, 8959, 8936, 8913, 8942, 8931, 8930,
            8936, 8919, 8939, 8934, 8958, 8930, 8949, 6015, 5954, 5973, 5996, 5971, 5982, 5983, 5973, 5994, 5974, 5979,
            5955, 5983, 5960, 6599, 6597, 6612, 6627, 6613, 6610, 6610, 6597, 6606, 6612, 6640, 6607, 6611, 6601, 6612,
            6601, 6607, 6606, 6557, 7012, 7001, 6990, 7031, 6984, 6981, 6980, 6990, 7025, 6989, 6976, 7000, 6980, 6995,
            2752, 2813, 2794, 2771, 2796, 2785, 2784, 2794, 2773, 2793, 2788, 2812, 2784, 2807, 6985, 6990, 7003, 6984,
            6990, 6938, 6999, 7033, 6991, 6984, 6984, 7007, 6996, 6990, 7017, 6990, 7003, 6990, 7007, 6919, 7223, 7178,
            7197, 7204, 7195, 7190, 7191, 7197, 7202, 7198, 7187, 7179, 7191, 7168, 321, 336, 324, 322, 340, 359, 344,
            341, 340, 350, 273, 348, 370, 324, 323, 323, 340, 351, 325, 354, 325, 336, 325, 340, 268, 2000, 2029, 2042,
            1987, 2044, 2033, 2032, 2042, 1989, 2041, 2036, 2028, 2032, 2023, 462, 499, 484, 477, 482, 495, 494, 484,
            475, 487, 490, 498, 494, 505, 7857, 7846, 7856, 7862, 7854, 7846, 7907, 7854, 7808, 7862, 7857, 7857, 7846,
            7853, 7863, 7824, 7863, 7842, 7863, 7846, 7934, 2336, 2333, 2314, 2355, 2316, 2305, 2304, 2314, 2357, 2313,
            2308, 2332, 2304, 2327, 1084, 1042, 1060, 1059, 1059, 1076, 1087, 1061, 1026, 1061, 1072, 1061, 1076, 1132,
            3422, 3427, 3444, 3405, 3442, 3455, 3454, 3444, 3403, 3447, 3450, 3426, 3454, 3433, 4292, 4306, 4306, 4316,
            4323, 4312, 4247, 4295, 4312, 4292, 4318, 4291, 4318, 4312, 4313, 4234, 8268, 8305, 8294, 8287, 8288, 8301,
            8300, 8294, 8281, 8293, 8296, 8304, 8300, 8315, 9120, 9117, 9098, 9139, 9100, 9089, 9088, 9098, 9141, 9097,
            9092, 9116, 9088, 9111, 474, 466, 466, 473, 9536, 9597, 9578, 9555, 9580, 9569, 9568, 9578, 9557, 9577,
            9572, 9596, 9568, 9591, 1862, 1915, 1900, 1877, 1898, 1895, 1894, 1900, 1875, 1903, 1890, 1914, 1894, 1905,
            5575, 5584, 5593, 5584, 5588, 5574, 5584, 5616, 5581, 5594, 5603, 5596, 5585, 5584, 5594, 5605, 5593, 5588,
            5580, 5584, 5575, 5525, 5592, 5622, 5568, 5575, 5575, 5584, 5595, 5569, 5606, 5569, 5588, 5569, 5584, 5512,
            5966, 6003, 5988, 5981, 5986, 5999, 5998, 5988, 5979, 5991, 5994, 6002, 5998, 6009, 5249, 5308, 5291, 5266,
            5293, 5280, 5281, 5291, 5268, 5288, 5285, 5309, 5281, 5302, 5572, 5586, 5571, 5605, 5586, 5572, 5598, 5581,
            5586, 5626, 5592, 5587, 5586, 5514, 5508, 2341, 2328, 2319, 2358, 2313, 2308, 2309, 2319, 2352, 2316, 2305,
            2329, 2309, 2322, 6048, 6045, 6026, 6067, 6028, 6017, 6016, 6026, 6069, 6025, 6020, 6044, 6016, 6039, 1249,
            1248, 1245, 1259, 1259, 1253, 1246, 1276, 1249, 1261, 1259, 1277, 1277, 1259, 1258};

      /**
       * Stays null if building the player throws in the constructor; every later use except
       * release assumes it was built.
       */
      private ExoPlayer player;
      /**
       * Reset at the start of each setVideoUrl call, so it only ever holds the source for the most
       * recent non-empty URL.
       */
      private MediaSource mediaSource;
      private SurfaceView playerView;
      /**
       * Created once in the constructor and reused for every source built in setVideoUrl; release
       * clears it.
       */
      private DataSource.Factory dataSourceFactory;

      public ExoVideoPlayer(Context context, PlayerStateListener stateListener) {
        super(context, stateListener);
        // Each stage sits in its own inner try, so a failure in one still lets the next run. This
        // outer block only catches what escapes them, such as a failure while creating the data
        // source factory.
        try{
          LoganLogger.debug(decode(0, 14, 10185), decode(14, 24, 5296));
          try {
             // Uses the process-wide singleton meter rather than a new instance, so bandwidth
             // estimates are shared with any other player in the app.
             DefaultBandwidthMeter bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(this.context);
             AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
             DefaultTrackSelector trackSelector = new DefaultTrackSelector(this.context, trackSelectionFactory);
             player = new ExoPlayer.Builder(this.context).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
             player.addListener(this);
             // With play-when-ready already true, any later prepare starts playback as soon as the
             // player reaches the ready state. onPlayerStateChanged relies on this to move from
             // state 1 to 2.
             player.setPlayWhenReady(true);
          } catch (Exception ex) {
             LoganLogger.info(decode(24, 38, 7775), "", ex);
          }

          LoganLogger.debug(decode(38, 52, 5880), decode(52, 66, 3587));

          try {
             playerView = new SurfaceView(this.context);
             // The attachListener field is declared further down, but instance field initializers
             // run before this constructor body after super returns, so it is already non-null
             // here.
             playerView.addOnAttachStateChangeListener(attachListener);
             // If the player build above failed, player is null here and this throws into the
             // catch below, leaving the view without a video surface.
             player.setVideoSurfaceView(playerView);
          } catch (Exception ex) {
             LoganLogger.info(decode(66, 80, 6503), "", ex);
          }

          // The user agent string is derived from the app package name, so every HTTP request made
          // by sources built from this factory carries the same agent.
          dataSourceFactory = new DefaultDataSourceFactory(this.context, Util.getUserAgent(this.context, this.context.getPackageName()));
        }catch (Exception ex){
          LoganLogger.info(decode(80, 94, 995), "", ex);
        }
    }

    @Override
    public void setVideoUrl(String url) {
       LoganLogger.debug(decode(452, 466, 7327), decode(466, 484, 442) + (url != null?url:decode(484, 488, 1383)));

       try {
          LoganLogger.debug(decode(488, 502, 429), decode(502, 523, 3720) + (url != null?url:decode(523, 527, 2064)));

          try {
             // Cleared first so an empty URL or a parse failure cannot leave the previous source
             // in place to be prepared again below.
             mediaSource = null;
             if(!StringUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                // Always builds a progressive source whatever the URL's format, wrapping the
                // parsed Uri in a MediaItem.
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
             } else {
                // An empty or null URL only logs an error; mediaSource stays null, so the prepare
                // step below is skipped and state is left unchanged.
                LoganLogger.error(decode(527, 541, 3025), decode(541, 572, 5833));
             }
          } catch (Exception ex) {
             LoganLogger.info(decode(572, 586, 3208), "", ex);
          }

          LoganLogger.debug(decode(586, 600, 476), decode(600, 624, 8214) + state);

          try {
             if(mediaSource != null) {
                // State must be 1 before prepare, because the READY callback only reports
                // onPrepared and onPlayStart when it finds state 1.
                state = 1;
                player.prepare(mediaSource);
             }
          } catch (Exception ex) {
             LoganLogger.info(decode(624, 638, 3251), "", ex);
          }

       } catch (Exception ex) {
          LoganLogger.info(decode(638, 652, 3900), "", ex);
       }
    }

    /**
     * Only reacts to the view being attached, logging at debug level when the surface view is not
     * hardware accelerated; detaching does nothing.
     */
    private View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
       private short[] encoded = {-6676, -6703, -6714, -6657, -6720, -6707, -6708, -6714, -6663, -6715, -6712, -6704,
                -6708, -6693, -5564, -5563, -5507, -5566, -5554, -5540, -5526, -5537, -5537, -5558, -5560, -5565, -5554,
                -5553, -5505, -5564, -5508, -5566, -5563, -5553, -5564, -5540, -5621, -5544, -5540, -5566, -5537, -5560,
                -5565, -5512, -5538, -5543, -5555, -5558, -5560, -5554, -5505, -5550, -5541, -5554};

       @Override
       public void onViewAttachedToWindow(View view) {
          // The check uses the outer playerView field, not the view argument; after release the
          // field is null and nothing is logged.
          if(playerView != null && !playerView.isHardwareAccelerated()) {
             LoganLogger.debug(decode(0, 14, -6743), decode(14, 54, -5589));
          }

       }

       @Override
       public void onViewDetachedFromWindow(View view) {
       }

       // Decodes an XOR-encoded string from this listener's table.
       private String decode(int start, int end, int key) {
          // Builds end − start characters, one per table entry, by XORing the signed short with
          // the key and keeping the low 16 bits through the char cast.
          char[] chars = new char[end - start];
          for (int index = 0; index < end - start; index++) {
             chars[index] = (char) (encoded[start + index] ^ key);
          }
          return new String(chars);
       }
    };

    @Override
    public void setVolume(float volume) {
       LoganLogger.debug(decode(94, 108, 3895), decode(108, 119, 3915) + volume);
       // Unlike most methods here, this has no try block, so a failure from the player reaches the
       // caller.
       player.setVolume(volume);
    }

    @Override
    public void pause() {
       LoganLogger.debug(decode(910, 924, 7282), decode(924, 949, 305) + state);

       try {
          // Only states 2 and 4 can pause. A call in state 1, 3, 5 or -1 does nothing and does not
          // notify the listener.
          if(2 == state || 4 == state) {
             player.setPlayWhenReady(false);
             // Saved so resume can seek back to it. For example, pausing at 12000 ms stores 12000,
             // and resume later calls seekTo(12000).
             lastPosition = this.getCurrentPosition();
             // A pause during buffering keeps state 4. The READY branch of onPlayerStateChanged
             // ignores updates while play-when-ready is false, so the state stays 4 until resume
             // accepts it.
             if(2 == state) {
                state = 3;
             }

             this.getListener().onPause();
          }
       } catch (Exception ex) {
          LoganLogger.info(decode(949, 963, 1941), "", ex);
       }

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
       // The manifest is read only to be logged alongside the timeline and the change reason;
       // nothing is stored.
       Object manifest = player.getCurrentManifest();
       LoganLogger.debug(decode(385, 399, 3576), decode(399, 426, 7533) + (timeline != null?timeline.toString():decode(426, 430, 9701)) + decode(430, 440, 7494) + (manifest != null?manifest.toString():decode(440, 444, 3942)) + decode(444, 452, 9825) + reason);
    }

    @Override
    public View getView() {
       return playerView;
    }

    @Override
    public void onPlayerError(PlaybackException error) {
       // Logged at error level with the exception attached, before the state changes, so the log
       // keeps the state in place before the error.
       LoganLogger.error(decode(231, 245, 8282), decode(245, 265, 5090) + (error != null?error.toString():decode(265, 269, 75)), error);

       try {
          // Set to -1 before the listener is called, so a getState call from inside onError
          // already sees the error state.
          state = -1;
          if(error != null) {
             // Forwards the library error code unchanged, with a message built from the cause and
             // the error message; each part falls back to a fixed string when null.
             this.getListener().onError(error.errorCode, decode(269, 275, 719) + (error.getCause() != null?error.getCause():decode(275, 279, 7744)) + decode(279, 288, 4072) + (error.getMessage() != null?error.getMessage():decode(288, 292, 8800)));
          } else {
             // With no error object, the listener gets code -1, matching the state value used for
             // errors.
             this.getListener().onError(-1, decode(292, 306, 809));
          }
       } catch (Exception ex) {
          LoganLogger.info(decode(306, 320, 7233), "", ex);
       }

    }

    @Override
    public void onTracksChanged(Tracks trackGroups) {
       // The current selections are read only for logging next to the reported tracks.
       Object trackSelections = player.getCurrentTrackSelections();
       LoganLogger.debug(decode(164, 178, 794), decode(178, 206, 8041) + (trackGroups != null?trackGroups.toString():decode(206, 210, 2908)) + decode(210, 227, 4821) + (trackSelections != null?trackSelections.toString():decode(227, 231, 1287)));
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {
       LoganLogger.debug(decode(320, 334, 2678), decode(334, 381, 4938) + (parameters != null?parameters.toString():decode(381, 385, 4080)));
    }

    @Override
    public void onLoadingChanged(boolean value) {
       LoganLogger.debug(decode(652, 666, 328), decode(666, 683, 2209) + value);
    }

    @Override
    public void onReady() {
       LoganLogger.debug(decode(876, 890, 2693), decode(890, 910, 6970) + state);
    }

    @Override
    public void release() {
       LoganLogger.debug(decode(1102, 1116, 1795), decode(1116, 1152, 5557) + state);

       try {
          if(player != null) {
             // The player field keeps its reference after release, so any call that touches it
             // afterwards uses a released player.
             player.release();
          }

          if(playerView != null) {
             // The listener is removed before the view reference is dropped, so the view no longer
             // calls back into this object after release.
             playerView.removeOnAttachStateChangeListener(attachListener);
             playerView = null;
          }

          if(mediaSource != null) {
             mediaSource = null;
          }

          if(dataSourceFactory != null) {
             dataSourceFactory = null;
          }
       } catch (Exception ex) {
          LoganLogger.info(decode(1152, 1166, 5899), "", ex);
       }

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
       LoganLogger.debug(decode(683, 697, 2557), decode(697, 732, 4432) + playWhenReady + decode(732, 747, 2726) + playbackState);
       LoganLogger.debug(decode(747, 761, 4110), decode(761, 775, 3550) + state);

       try {
          // The cases follow the library's playback states: 2 is buffering, 3 is ready and 4 is
          // ended. State 1 (idle) falls through without changes.
          switch(playbackState) {
          case 2:
             // Buffering is reported only when playback was running (state 2) and play is still
             // requested. Buffering during initial preparation in state 1 stays silent, and the
             // position is saved so a later resume can seek back to it.
             if(playWhenReady && 2 == state) {
                lastPosition = this.getCurrentPosition();
                this.getListener().onBufferingStart();
                state = 4;
             }
             break;
          case 3:
             if(playWhenReady) {
                // The first READY after setVideoUrl (state 1) fires onPrepared then onPlayStart. A
                // READY after buffering (state 4) fires onBufferingEnd instead, and a READY in
                // state 3 only moves the state to 2.
                if(1 == state) {
                   this.getListener().onPrepared();
                   this.getListener().onPlayStart();
                } else if(4 == state) {
                   this.getListener().onBufferingEnd();
                }

                // Any READY with play requested ends in state 2, including from 3, 5 or -1, but
                // READY while paused leaves the state untouched.
                state = 2;
             }
             break;
          case 4:
             // Ending sets state 5 and reports completion whatever play-when-ready is, so neither
             // pause nor resume acts until a new URL is prepared.
             state = 5;
             this.getListener().onCompletion();
          }
       } catch (Exception exception) {
          LoganLogger.info(decode(775, 789, 6531), "", exception);
       }
    }

    @Override
    public void resume() {
       LoganLogger.debug(decode(963, 977, 395), decode(977, 998, 7875) + state);

       try {
          LoganLogger.debug(decode(998, 1012, 2405), decode(1012, 1026, 1105) + state);
          // Resume only acts in state 3 or 4, the states pause leaves behind. The value 4 also
          // covers buffering without a pause, where this still seeks and notifies onResume.
          if(3 == state || 4 == state) {
             long position = lastPosition;
             LoganLogger.debug(decode(1026, 1040, 3355), decode(1040, 1056, 4279) + position);
             // A negative saved position skips the seek and playback simply continues from where
             // the player is.
             if(position >= 0L) {
                // The seek has its own try so a failed seek still lets playback restart below.
                try {
                   player.seekTo(position);
                } catch (Exception ex) {
                   LoganLogger.info(decode(1056, 1070, 8201), "", ex);
                }
             }

             player.setPlayWhenReady(true);
             LoganLogger.debug(decode(1070, 1084, 9189), decode(1084, 1088, 445));
             // State 4 is left as is, so the next READY callback reports onBufferingEnd and then
             // sets 2.
             if(3 == state) {
                state = 2;
             }

             this.getListener().onResume();
          }
       } catch (Exception ex) {
          LoganLogger.info(decode(1088, 1102, 9477), "", ex);
       }

    }

    @Override
    public void onPositionDiscontinuity(int value) {
       LoganLogger.debug(decode(119, 133, 1108), decode(133, 164, 3153) + value);
    }

    @Override
    public void onStart() {
       try {
          LoganLogger.debug(decode(1166, 1180, 5316), decode(1180, 1195, 5559));
       } catch (Exception ex) {
          LoganLogger.info(decode(1195, 1209, 2400), "", ex);
       }

    }

    @Override
    public void onStop() {
       LoganLogger.debug(decode(1209, 1223, 6117), decode(1223, 1238, 1166));
    }

    @Override
    public int getState() {
       return state;
    }

    @Override
    public long getCurrentPosition() {
       // Returns 0 when reading the position throws, for instance when the player was never built,
       // so callers cannot tell this apart from the start of the media.
       long position = 0L;

       try {
          position = player.getCurrentPosition();
          LoganLogger.debug(decode(829, 843, 5946), decode(843, 862, 6560) + position);
       } catch (Exception ex) {
          LoganLogger.info(decode(862, 876, 6945), "", ex);
       }

       return position;
    }

    @Override
    public long getDuration() {
       // Falls back to 0 only on an exception. Otherwise it returns whatever the player reports,
       // including its unset marker while the duration is unknown.
       long duration = 0L;

       try {
          duration = player.getDuration();
          LoganLogger.debug(decode(789, 803, 152), decode(803, 815, 4785) + duration);
       } catch (Exception ex) {
          LoganLogger.info(decode(815, 829, 8839), "", ex);
       }

       return duration;
    }

    // Decodes an XOR-encoded string from the class table.
    private static String decode(int start, int end, int key) {
     // For example, decode(14, 24, key) allocates 10 characters taken from ENCODED[14] through
     // ENCODED[23]; start must not exceed end, and end must stay within the table.
     char[] chars = new char[end - start];
     for (int index = 0; index < end - start; index++) {
       chars[index] = (char) (ENCODED[start + index] ^ key);
     }
     return new String(chars);
   }
}
