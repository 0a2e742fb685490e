package com.group.chat.message.settings;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.group.chat.message.R;
import com.group.chat.message.common.WordTokenizer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

/**
 * Holds the downloaded emoji model, loaded once, and the word index its input is encoded with;
 * also judges whether a message reads negative.
 */
public class SentimentAnalyzer {
    private static SentimentAnalyzer instance;
    private TensorFlowInferenceInterface inference;
    private JsonObject wordIndices;
    /**
     * Words that make a message negative, compared in lower case.
     */
    private final List<String> negativeWords = Arrays.asList("sad", "sorry", "angry", "hate", "died",
            "death", "cry", "crying", "hurt", "sick", "lost", "terrible", "awful", "upset");

    public static synchronized SentimentAnalyzer getInstance() {
        if (instance == null) {
            instance = new SentimentAnalyzer();
        }
        return instance;
    }

    /**
     * Loads the model from the private "model" directory on first use. Null while the file is
     * missing or when it does not load.
     */
    public synchronized TensorFlowInferenceInterface getInferenceInterface(Context context) {
        if (inference == null) {
            File model = new File(context.getDir("model", Context.MODE_PRIVATE), "royeqjwdjzudgxpno.pb");
            if (model.exists()) {
                try {
                    inference = new TensorFlowInferenceInterface(context.getAssets(), model.getAbsolutePath());
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        }
        return inference;
    }

    /**
     * Word to model index, read once from the bundled dictionary. "CUSTOM_UNKNOWN" holds the index
     * of words it lacks.
     */
    public synchronized JsonObject getWordIndices(Context context) throws IOException {
        if (wordIndices == null) {
            try (InputStream in = context.getResources().openRawResource(R.raw.word_indices)) {
                wordIndices = new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
            }
        }
        return wordIndices;
    }

    public SentimentAnalyzer forContext(Context context) {
        return this;
    }

    /**
     * True when a word of the text is a negative one, e.g. "so sorry to hear that".
     */
    public boolean isNegative(String text) {
        for (String word : WordTokenizer.INSTANCE.tokenize(text.toLowerCase())) {
            if (negativeWords.contains(word)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void releaseModel() {
        if (inference != null) {
            inference.close();
            inference = null;
        }
    }

    public TensorFlowInferenceInterface getLoadedInference() {
        return inference;
    }
}
