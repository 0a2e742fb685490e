package com.group.chat.message.settings;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.group.chat.message.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

/**
 * Holds the downloaded emoji model, loaded once, and the word index its input is encoded with.
 */
public class SentimentAnalyzer {
    private static SentimentAnalyzer instance;
    private TensorFlowInferenceInterface inference;
    private JsonObject wordIndices;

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
