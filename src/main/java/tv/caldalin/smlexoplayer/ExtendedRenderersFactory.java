/*
 * Builds the player's audio and text renderers and its audio sink on top of the library defaults.
 * buildAudioRenderers puts a MediaCodec audio renderer in the list and, unless extensions are off,
 * adds FFmpeg-based audio renderers around it; their order in the list decides which decoder the
 * player tries first. buildTextRenderers adds one text renderer whose decoder factory accepts
 * teletext as well as the default formats. buildAudioSink makes the sink that the base factory
 * passes in as audioSink, and whether that sink gets passthrough capabilities depends on the flag
 * given at construction.
 */
package tv.caldalin.smlexoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.DefaultAudioSink;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.ext.ffmpeg.LimitedFfmpegAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.text.SubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleDecoderFactory;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.text.teletext.TeletextSubtitleDecoder;
import com.google.android.exoplayer2.util.Log;

import java.util.ArrayList;

/* package */ final class ExtendedRenderersFactory extends DefaultRenderersFactory{

  private static final String TAG = "ExtendedRenderersFactory";

  /**
   * Read only by buildAudioSink, which passes null capabilities when this is false; the sink of
   * the trailing FFmpeg renderer does not use it.
   */
  private final boolean allowAudioPassThrough;

  public ExtendedRenderersFactory(Context context, boolean allowAudioPassThrough) {
    super(context);
    this.allowAudioPassThrough = allowAudioPassThrough;
  }

  @Override
  protected void buildAudioRenderers(
          Context context,
          @ExtensionRendererMode int extensionRendererMode,
          MediaCodecSelector mediaCodecSelector,
          boolean enableDecoderFallback,
          AudioSink audioSink,
          Handler eventHandler,
          AudioRendererEventListener eventListener,
          ArrayList<Renderer> out) {
    out.add(
            new MediaCodecAudioRenderer(
                    context,
                    mediaCodecSelector,
                    enableDecoderFallback,
                    eventHandler,
                    eventListener,
                    audioSink));
    // With extensions off, this method adds only the MediaCodec renderer.
    if (extensionRendererMode == EXTENSION_RENDERER_MODE_OFF) {
      return;
    }
    // When several renderers support a track, the earlier one in the list is used. In PREFER mode
    // the index is moved back onto the MediaCodec renderer just added, so the insert puts FFmpeg
    // ahead of it. Starting from an empty list, PREFER gives FFmpeg(true), MediaCodec,
    // FFmpeg(false), and ON gives MediaCodec, FFmpeg(false).
    int extensionIndex = out.size();
    if (extensionRendererMode == EXTENSION_RENDERER_MODE_PREFER) {
      extensionIndex--;

      out.add(
              extensionIndex,
              new LimitedFfmpegAudioRenderer(
                      eventHandler,
                      eventListener,
                      true,
                      audioSink
              ));

      Log.i(TAG, "Loaded FfmpegAudioRenderer (limited).");
    }

    // This renderer is appended in both ON and PREFER modes. It gets its own sink with null
    // capabilities, no float output and offload disabled, instead of the audioSink argument.
    out.add(
    out.size(),
    new LimitedFfmpegAudioRenderer(
            eventHandler,
            eventListener,
            false,
            new DefaultAudioSink(/* audioCapabilities= */ null,
                    new DefaultAudioSink.DefaultAudioProcessorChain(),
                    /* enableFloatOutput= */ false,
                    /* enableAudioTrackPlaybackParams= */ false,
                    DefaultAudioSink.OFFLOAD_MODE_DISABLED)
    )
    );

    Log.i(TAG, "Loaded FfmpegAudioRenderer.");
  }

  @Override
  protected void buildTextRenderers(
          Context context,
          TextOutput output,
          Looper outputLooper,
          @ExtensionRendererMode int extensionRendererMode,
          ArrayList<Renderer> out) {
    // Teletext is recognised by sample MIME type alone; all other formats go to the default
    // factory in both supportsFormat and createDecoder.
    SubtitleDecoderFactory subtitleDecoderFactory = new SubtitleDecoderFactory() {
      @Override
      public boolean supportsFormat(Format format) {
        return DEFAULT.supportsFormat(format)
                || "application/teletextsubs".equals(format.sampleMimeType);
      }

      @Override
      public SubtitleDecoder createDecoder(Format format) {
        String mimeType = format.sampleMimeType;
        switch(mimeType) {
          case "application/teletextsubs":
            return new TeletextSubtitleDecoder(format.language);
          default:
            return DEFAULT.createDecoder(format);
        }
      }
    };
    // This is the only text renderer this override adds.
    out.add(new TextRenderer(output, outputLooper, subtitleDecoderFactory));
  }

  @Nullable
  @Override
  protected AudioSink buildAudioSink(@NonNull Context context, boolean enableFloatOutput, boolean enableAudioTrackPlaybackParams, boolean enableOffload) {
    // An offload request maps to the gapless-required offload mode; otherwise offload is disabled.
    return new DefaultAudioSink(
            allowAudioPassThrough ? AudioCapabilities.getCapabilities(context) : null,
            new DefaultAudioSink.DefaultAudioProcessorChain(),
            enableFloatOutput,
            enableAudioTrackPlaybackParams,
            enableOffload ? DefaultAudioSink.OFFLOAD_MODE_ENABLED_GAPLESS_REQUIRED : DefaultAudioSink.OFFLOAD_MODE_DISABLED
    );
  }

}
