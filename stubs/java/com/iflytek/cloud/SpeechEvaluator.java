/**
 * Stand-in for the iFlytek MSC SpeechEvaluator (the cloud evaluation engine is not rebuilt): a plain local engine.
 * It opens no microphone: the take it scores is the wav (or raw 16 kHz 16-bit PCM) found at "ise_audio_path" when the
 * session ends, and no file counts as silence. A session ends on stopEvaluating(), or by itself like the real one:
 * "vad_bos" ms after the start when nothing was spoken, else "vad_eos" ms after the speech ends. The result is a
 * "complete" read_sentence XML whose scores (0–5) come from the sentence's words and the take: how much of each word's
 * share of the speech is voiced, how loud it is, and how the speaking time fits the number of words.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SpeechEvaluator {
    /** A 20 ms frame counts as voiced above this RMS (of 32768). */
    private static final double VOICED_RMS = 600;
    /** RMS of a normally loud voice. */
    private static final double LOUD_RMS = 3000;
    /** Seconds a word takes at an ordinary reading pace (150 words a minute). */
    private static final double SECONDS_PER_WORD = 0.4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private String text;
    private EvaluatorListener listener;
    private boolean evaluating;
    private boolean ended;
    private long startTime;
    private final Runnable vadCheck = new Runnable() {
        @Override
        public void run() {
            Take take = Take.read(params.get("ise_audio_path"));
            long endAt = take.voicedFrames == 0 ? intParam("vad_bos", 5000)
                    : (take.lastVoiced + 1) * 20L + intParam("vad_eos", 1800);
            long elapsed = SystemClock.uptimeMillis() - startTime;
            if (endAt > elapsed) {
                handler.postDelayed(this, endAt - elapsed);
            } else {
                finish(take);
            }
        }
    };
    private final Runnable stopper = new Runnable() {
        @Override
        public void run() {
            finish(Take.read(params.get("ise_audio_path")));
        }
    };

    public static SpeechEvaluator createEvaluator(Context context, Object initListener) {
        return new SpeechEvaluator();
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public void startEvaluating(String text, String params, EvaluatorListener listener) {
        this.text = text;
        this.listener = listener;
        evaluating = true;
        ended = false;
        startTime = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                SpeechEvaluator.this.listener.onBeginOfSpeech();
            }
        });
        handler.postDelayed(vadCheck, intParam("vad_bos", 5000));
    }

    public boolean isEvaluating() {
        return evaluating;
    }

    public void stopEvaluating() {
        if (evaluating && !ended) {
            handler.removeCallbacks(vadCheck);
            handler.removeCallbacks(stopper);
            handler.post(stopper);
        }
    }

    public boolean destroy() {
        handler.removeCallbacksAndMessages(null);
        evaluating = false;
        return true;
    }

    private int intParam(String key, int def) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (Exception e) {
            return def;
        }
    }

    private void finish(Take take) {
        if (!evaluating || ended) {
            return;
        }
        ended = true;
        handler.removeCallbacks(vadCheck);
        handler.removeCallbacks(stopper);
        final String xml = score(text, take);
        listener.onEndOfSpeech();
        handler.post(new Runnable() {
            @Override
            public void run() {
                evaluating = false;
                listener.onResult(new EvaluatorResult(xml), true);
            }
        });
    }

    /** Splits the voiced span among the words by their length and scores each from its share; the sentence gets their mean. */
    static String score(String text, Take take) {
        String[] words = text.trim().split("\\s+");
        int letters = 0;
        for (String w : words) {
            letters += w.length() + 1;
        }
        int span = take.voicedFrames == 0 ? 0 : take.lastVoiced - take.firstVoiced + 1;
        double expected = words.length * SECONDS_PER_WORD;
        double spoken = span * 0.02;
        double pace = spoken == 0 ? 0 : Math.sqrt(Math.min(spoken / expected, expected / spoken));
        float[] scores = new float[words.length];
        float sum = 0;
        int from = take.firstVoiced;
        int used = 0;
        for (int i = 0; i < words.length; i++) {
            used += words[i].length() + 1;
            int to = take.firstVoiced + (int) ((long) span * used / letters);
            int voiced = 0;
            double energy = 0;
            for (int f = from; f < to; f++) {
                if (take.rms[f] > VOICED_RMS) {
                    voiced++;
                    energy += take.rms[f];
                }
            }
            double share = to > from ? (double) voiced / (to - from) : 0;
            double loud = voiced == 0 ? 0 : Math.min(1, energy / voiced / LOUD_RMS);
            scores[i] = (float) (5 * share * (.6 + .4 * loud) * pace);
            sum += scores[i];
            from = to;
        }
        String total = String.format(Locale.US, "%.6f", sum / words.length);
        String content = escape(text.trim());
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" ?>\n<xml_result><read_sentence lan=\"en\" type=\"study\" version=\"7,0,0,1024\"><rec_paper>");
        xml.append("<read_sentence content=\"").append(content).append("\" total_score=\"").append(total).append("\">");
        xml.append("<sentence content=\"").append(content).append("\" total_score=\"").append(total).append("\">");
        for (int i = 0; i < words.length; i++) {
            String word = words[i].replaceAll("^[^\\p{L}\\p{N}']+|[^\\p{L}\\p{N}']+$", "");
            xml.append("<word content=\"").append(escape(word.isEmpty() ? words[i] : word))
                    .append("\" total_score=\"").append(String.format(Locale.US, "%.6f", scores[i])).append("\"/>");
        }
        xml.append("</sentence></read_sentence></rec_paper></read_sentence></xml_result>");
        return xml.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** The take as 20 ms frame loudness (RMS of the first channel). */
    static class Take {
        double[] rms = new double[0];
        int voicedFrames, firstVoiced, lastVoiced;

        static Take read(String path) {
            Take take = new Take();
            File file = path == null ? null : new File(path);
            if (file == null || !file.isFile()) {
                return take;
            }
            byte[] bytes = new byte[(int) file.length()];
            try (InputStream in = new FileInputStream(file)) {
                int off = 0, n;
                while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                    off += n;
                }
            } catch (IOException e) {
                return take;
            }
            ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            int rate = 16000, channels = 1, dataStart = 0, dataLength = bytes.length;
            if (bytes.length >= 12 && new String(bytes, 0, 4).equals("RIFF") && new String(bytes, 8, 4).equals("WAVE")) {
                int pos = 12;
                dataLength = 0;
                while (pos + 8 <= bytes.length) {
                    String id = new String(bytes, pos, 4);
                    int size = buf.getInt(pos + 4);
                    if (id.equals("fmt ")) {
                        channels = buf.getShort(pos + 10);
                        rate = buf.getInt(pos + 12);
                    } else if (id.equals("data")) {
                        dataStart = pos + 8;
                        dataLength = Math.min(size, bytes.length - dataStart);
                        break;
                    }
                    pos += 8 + size + (size & 1);
                }
            }
            int frameSamples = rate / 50;
            int sampleBytes = 2 * Math.max(1, channels);
            int samples = dataLength / sampleBytes;
            int frames = samples / Math.max(1, frameSamples);
            take.rms = new double[frames];
            take.firstVoiced = -1;
            for (int f = 0; f < frames; f++) {
                double sq = 0;
                for (int s = 0; s < frameSamples; s++) {
                    double v = buf.getShort(dataStart + (f * frameSamples + s) * sampleBytes);
                    sq += v * v;
                }
                take.rms[f] = Math.sqrt(sq / frameSamples);
                if (take.rms[f] > VOICED_RMS) {
                    take.voicedFrames++;
                    if (take.firstVoiced < 0) {
                        take.firstVoiced = f;
                    }
                    take.lastVoiced = f;
                }
            }
            if (take.firstVoiced < 0) {
                take.firstVoiced = 0;
            }
            return take;
        }
    }
}
