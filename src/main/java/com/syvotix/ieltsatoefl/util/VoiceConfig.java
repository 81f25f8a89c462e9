/*
 * Holds one lazily created instance whose setParamsVoice writes a fixed set of iFlytek
 * SpeechEvaluator parameters: US English sentence reading, UTF-8 text, complete results, and WAV
 * audio saved to the caller's path.
 */
package com.syvotix.ieltsatoefl.util;

import com.iflytek.cloud.SpeechEvaluator;

/**
 * 语音评测配置参数
 */
public class VoiceConfig {

	// 语音单例类
	private static VoiceConfig uniqueInstance = null;

	private VoiceConfig() {

	}

	/**
	 * Creates the instance on the first call; the object has no fields, so every caller applies
	 * the same settings.
	 */
	public static VoiceConfig getInstance() {
		if (uniqueInstance == null) {
			uniqueInstance = new VoiceConfig();
		}
		return uniqueInstance;
	}

	/**
	 * 语音评测参数设置
	 * 
	 * @param ise
	 *            评测单例类
	 * @param saveRecordPath
	 */
	public void setParamsVoice(SpeechEvaluator ise, String saveRecordPath) {
		// 设置评测语言
		ise.setParameter("language", "en_us");
		// 设置需要评测的类型为句子
		ise.setParameter("category", "read_sentence");
		// 设置评测题目的编码格式为utf-8，请勿修改
		ise.setParameter("text_encoding", "utf-8");
		// 静音超时，即candidate过程中最大静音时间，超时之后，引擎认为音频结束
		ise.setParameter("vad_bos", "4000");
		// 后端点超时，音频后端点的时长大于该值，引擎将认为音频结束
		ise.setParameter("vad_eos", "2000");
		// 超时回调，默认值-1，不检测超时，设置后在onError中会返回超时的错误码
		ise.setParameter("speech_timeout", "-1");
		// 设置结果等级，目前支持complete（完整信息）、plain（简洁信息）两个等级
		ise.setParameter("result_level", "complete");
		// 设置音频保存格式为wav
		ise.setParameter("audio_format", "wav");
		// 设置评测录音
		ise.setParameter("ise_audio_path", saveRecordPath);
	}
}
