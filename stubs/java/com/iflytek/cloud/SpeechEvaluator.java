/**
 * Stand-in for the iFlytek MSC SpeechEvaluator (the cloud evaluation engine is not rebuilt): a plain local engine.
 * Like the real one it records the take from the microphone (AudioRecord, 16 kHz 16-bit mono) and saves it as a wav at
 * "ise_audio_path". A session ends on stopEvaluating(), or by itself: "vad_bos" ms after the start when nothing was
 * spoken, else "vad_eos" ms after the speech ends. The result is a "complete" read_sentence XML whose scores (0–5) come
 * from the sentence's words and the take: how much of each word's share of the speech is voiced, how loud it is, and
 * how the speaking time fits the number of words.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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
    private static final int RATE = 16000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private String text;
    private EvaluatorListener listener;
    private boolean evaluating;
    private boolean ended;
    private long startTime;
    private AudioRecord recorder;
    private ByteArrayOutputStream pcm;
    /** Reads what the microphone recorded since the last look, every 100 ms, and ends the session as the VAD says. */
    private final Runnable capture = new Runnable() {
        @Override
        public void run() {
            Take take = listen();
            long endAt = take.voicedFrames == 0 ? intParam("vad_bos", 5000)
                    : (take.lastVoiced + 1) * 20L + intParam("vad_eos", 1800);
            if (SystemClock.uptimeMillis() - startTime < endAt) {
                handler.postDelayed(this, 100);
            } else {
                finish(take);
            }
        }
    };
    private final Runnable stopper = new Runnable() {
        @Override
        public void run() {
            finish(listen());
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
        pcm = new ByteArrayOutputStream();
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 2 * RATE));
        recorder.startRecording();
        evaluating = true;
        ended = false;
        startTime = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                SpeechEvaluator.this.listener.onBeginOfSpeech();
            }
        });
        handler.postDelayed(capture, 100);
    }

    public boolean isEvaluating() {
        return evaluating;
    }

    public void stopEvaluating() {
        if (evaluating && !ended) {
            handler.removeCallbacks(capture);
            handler.removeCallbacks(stopper);
            handler.post(stopper);
        }
    }

    public boolean destroy() {
        handler.removeCallbacksAndMessages(null);
        closeMicrophone();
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

    /** The take so far, after reading what the microphone has recorded up to now. */
    private Take listen() {
        int due = (int) ((SystemClock.uptimeMillis() - startTime) * RATE / 1000) * 2 - pcm.size();
        if (recorder != null && due > 0) {
            byte[] buf = new byte[due];
            int n = recorder.read(buf, 0, due);
            if (n > 0) {
                pcm.write(buf, 0, n);
            }
        }
        return Take.of(pcm.toByteArray());
    }

    private void closeMicrophone() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    /** The take as a 16 kHz 16-bit mono wav. */
    private static void save(String path, byte[] data) {
        if (path == null) {
            return;
        }
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        head.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(RATE).putInt(2 * RATE).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data.length);
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(head.array());
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void finish(Take take) {
        if (!evaluating || ended) {
            return;
        }
        ended = true;
        handler.removeCallbacks(capture);
        handler.removeCallbacks(stopper);
        closeMicrophone();
        save(params.get("ise_audio_path"), pcm.toByteArray());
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

    /** The take (16 kHz 16-bit mono PCM) as 20 ms frame loudness (RMS). */
    static class Take {
        double[] rms = new double[0];
        int voicedFrames, firstVoiced, lastVoiced;

        static Take of(byte[] bytes) {
            Take take = new Take();
            ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            int frameSamples = RATE / 50;
            int frames = bytes.length / 2 / frameSamples;
            take.rms = new double[frames];
            take.firstVoiced = -1;
            for (int f = 0; f < frames; f++) {
                double sq = 0;
                for (int s = 0; s < frameSamples; s++) {
                    double v = buf.getShort((f * frameSamples + s) * 2);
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
