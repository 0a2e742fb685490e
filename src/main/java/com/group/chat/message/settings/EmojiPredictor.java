/*
 * Suggests emoji for chat text in several ways. The last 30 tokens are encoded as word indices and
 * fed to a TensorFlow graph, and the graph's top scores index a fixed 64-entry emoji table. A
 * direct word or brand lookup is posted on the EventBus, and substring or prefix searches run over
 * JSON dictionaries read from raw resources. Each dictionary is parsed lazily on first use and
 * cached in a field. Prediction results go to a single shared subscriber field that PredictEmitter
 * sets, and busy plus lastQuery let a query that arrives mid-run be predicted after the current
 * run finishes.
 */
package com.group.chat.message.settings;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.group.chat.message.R;
import com.group.chat.message.common.WordTokenizer;
import com.group.chat.message.domain.entities.EmojiModel;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.presentation.chat.EmojiSuggestion;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.tensorflow.Operation;
import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

public class EmojiPredictor {
    /**
     * Last successful top-index result, returned again by runInference when feeding the graph
     * raises IllegalArgumentException; it starts empty, so that fallback yields no emoji before
     * any run has succeeded.
     */
    private int[] lastIndices = {};
    /**
     * Most recent query given to predictEmojis; predict compares it with the query it just ran and
     * runs again when they differ.
     */
    private String lastQuery;
    /**
     * Target of predict's results. It is shared, so each subscription through PredictEmitter
     * replaces the previous observer and later results reach only the newest one.
     */
    Observer<? super ArrayList<EmojiModel>> subscriber;
    /**
     * True while predict runs; PredictEmitter does not start a second run while it is set.
     */
    boolean busy = false;
    private Context context;
    /**
     * Word-to-emoji map from emoji_list, filled by loadDictionaries; it stays null if the read
     * fails, which findEmojiForWords tolerates.
     */
    private JsonObject emojiDictionary;
    private JsonObject brandDictionary;
    private JsonObject searchDictionary;
    private JsonObject stickerDictionary;
    private JsonObject shortcutDictionary;
    /**
     * A dictionary word is skipped when the token right before it equals one of these exactly,
     * case-sensitively, unless it is the query's last token.
     */
    private String[] negationWords = new String[]{
            "not", "don't", "didn't", "doesn't", "won't", "wouldn't", "shan't", "shouldn't",
            "can't", "couldn't", "hasn't", "haven't", "haven't", "hadn't", "never", "seldom"};

    public EmojiPredictor(Context context){
        this.context = context;
    }

    /**
     * Reads each raw JSON resource at most once per instance; a failed read leaves the field null
     * so the next call tries again. The stream is read by a single read into a buffer sized by
     * available().
     */
    private void loadDictionaries() {
        if(emojiDictionary == null) {
            Resources res = context.getResources();
            InputStream in_s = res.openRawResource(R.raw.emoji_list);

            try {
                byte[] b = new byte[in_s.available()];
                in_s.read(b);
                in_s.close();
                String json = new String(b, "UTF-8");
                JsonParser parser = new JsonParser();

                emojiDictionary = parser.parse(json).getAsJsonObject();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(brandDictionary == null) {
            Resources res = context.getResources();
            InputStream in_s = res.openRawResource(R.raw.emoji_brands);

            try {
                byte[] b = new byte[in_s.available()];
                in_s.read(b);
                in_s.close();
                String json = new String(b, "UTF-8");
                JsonParser parser = new JsonParser();

                brandDictionary = parser.parse(json).getAsJsonObject();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns every emoji under a search key that contains the lowercased, trimmed query, each
     * emoji once. Emoji reached through a key that starts with the query come first, then those
     * reached only through a key that merely contains it. Returns null when the search dictionary
     * can't be loaded. Example: query "cat" matches keys "bobcat" and "catnip"; an emoji listed
     * under both lands only in the starts-with group.
     */
    final ArrayList<String> searchEmojiNames(String query) {
        query = query.toLowerCase().trim();
        if(searchDictionary == null) {
            Resources res = context.getResources();
            InputStream in_s = res.openRawResource(R.raw.emoji_search_db);

            try {
                byte[] b = new byte[in_s.available()];
                in_s.read(b);
                in_s.close();
                String json = new String(b, "UTF-8");
                JsonParser parser = new JsonParser();

                searchDictionary = parser.parse(json).getAsJsonObject();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //Don't query dictionary which ain't loaded yet!.
        if(searchDictionary == null) {
            return null;
        }
        ArrayList<String> emojis = new ArrayList<>();
        ArrayList<String> startsWithEmojis = new ArrayList<>();
        ArrayList<String> containsEmojis = new ArrayList<>();

        for(String word : searchDictionary.keySet()) {
            if(!word.contains(query)) {
                continue;
            }
            JsonArray emojiArray = searchDictionary.getAsJsonArray(word);
            for(int i = 0 ; i < emojiArray.size(); i++) {
                String emoji = emojiArray.get(i).getAsString();
                if(emojis.contains(emoji)) {
                    continue;
                }
                if(word.startsWith(query)) {
                    if (!startsWithEmojis.contains(emoji)) {
                        startsWithEmojis.add(emoji);
                    }
                    // A starts-with hit promotes an emoji already seen under a contains-only key,
                    // so no emoji sits in both groups.
                    if(containsEmojis.contains(emoji)) {
                        containsEmojis.remove(emoji);
                    }
                }else {
                    if(startsWithEmojis.contains(emoji) || containsEmojis.contains(emoji)) {
                        continue;
                    }
                    containsEmojis.add(emoji);

                }
            }

        }
        // Within each group, order follows the dictionary's key iteration order.
        emojis.addAll(startsWithEmojis);
        emojis.addAll(containsEmojis);
        return emojis;
    }

    /**
     * For each search key starting with the lowercased, trimmed query, returns an array holding
     * the key followed by its emoji. Example: "ha" with key "happy" mapped to two emoji gives
     * ["happy", e1, e2].
     */
    private ArrayList<String[]> findPrefixCandidates(String query) {
        String prefix = query.toLowerCase().trim();
        if(searchDictionary == null) {
            Resources res = context.getResources();
            InputStream in_s = res.openRawResource(R.raw.emoji_search_db);

            try {
                byte[] b = new byte[in_s.available()];
                in_s.read(b);
                in_s.close();
                String json = new String(b, "UTF-8");
                JsonParser parser = new JsonParser();

                searchDictionary = parser.parse(json).getAsJsonObject();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //Don't query dictionary which ain't loaded yet!.
        ArrayList<String[]> candidates = new ArrayList<>();
        // The length is measured on the raw query, so surrounding spaces count toward the
        // two-character minimum.
        if(searchDictionary == null || query.length() < 2) {
            return candidates;
        }

        for(String word : searchDictionary.keySet()) {
            if(!word.startsWith(prefix)) {
                continue;
            }
            JsonArray emojiArray = searchDictionary.getAsJsonArray(word);
            String[] candidate = new String[emojiArray.size() + 1];
            candidate[0] = word;
            for(int i = 0 ; i < emojiArray.size(); i++) {
                String emoji = emojiArray.get(i).getAsString();
                candidate[i+1] = emoji;

            }
            candidates.add(candidate);

        }
        return candidates;
    }

    /**
     * Runs one prediction synchronously. It looks up the exact word or brand emoji and posts it at
     * once, encodes the tokens as word indices, runs the model, and maps the top twelve scores to
     * at most six distinct emoji for onNext. If lastQuery changed during the run, it recurses on
     * lastQuery instead of completing, so only the pass for the latest query calls onComplete. An
     * exception clears busy and is passed to onError.
     */
    public void predict(String query) {
        busy = true;
        // The model takes a fixed 30 slots; slots not filled by words stay 0, matching the {1, 30}
        // shape used in runInference.
        int[] ints = new int[30];
        ArrayList<EmojiModel> emojis = new ArrayList<>();
        try {
            JsonObject dictionary = getEmojiDictionary();
            if(dictionary == null) {
                busy = false;
                subscriber.onError(new Throwable("Exception occurred"));
                return;
            }
            String[] words = WordTokenizer.INSTANCE.tokenize(query);
            EmojiModel forExactWord = findEmojiForWords(query, words);
            //Update emoji as soon as we know exact match
            BusEvent<EmojiModel> busEvent = new BusEvent<>(forExactWord, BusEvent.EventType.UPDATE_EMOJIS);
            EventBus.getDefault().post(busEvent);
            String pattern = "";
            int start = 0;
            // Only the last 30 tokens are encoded; with 35 tokens, encoding starts at token 5.
            // Blank tokens are skipped without using a slot.
            if(words.length > 30) {
                start = words.length - 30;
            }
            for(int i = start, index = 0; i < words.length; i++) {
                    String word = words[i];
                if(!word.trim().isEmpty()) {
                    if (dictionary.has(word.toLowerCase())) {
                        ints[index] = dictionary.get(word.toLowerCase()).getAsInt();
                        // pattern only builds the log line below; it does not affect the result.
                        pattern = pattern + ints[index] + ",";
                    } else {
                        // A word missing from the index dictionary takes the index stored under
                        // CUSTOM_UNKNOWN.
                        ints[index] = dictionary.get("CUSTOM_UNKNOWN").getAsInt();
                        pattern = pattern + ints[index] + ",";
                    }
                    index++;
                }
            }
            Log.i("Bug Tracker", pattern);

            //Sentiment predictor to run a tensorflow inference
            SentimentAnalyzer model = SentimentAnalyzer.getInstance();
            TensorFlowInferenceInterface inf = model.getInferenceInterface(context);
            // Pass words to tensor flow inference model and get top 12 results as array of int
            int[] indices = runInference(ints, query, inf);
            // Indices outside the 64-entry table are ignored. Scanning stops once six distinct
            // emoji are collected, and the duplicate check relies on EmojiModel's equals.
            for(int i = 0; i < indices.length; i++) {
                int emojiIndex = indices[i];
                if(emojiIndex < getEmojiList().size()) {
                    EmojiModel ems = new EmojiModel();
                    ems.emoji = getEmojiList().get(emojiIndex);
                    if (!emojis.contains(ems)) {
                        emojis.add(ems);
                    }
                    if(emojis.size() >= 6) {
                        break;
                    }
                }
            }

            // When six emoji were collected and the exact match is not among them, it replaces the
            // sixth. With fewer than six it is not added here; it has already been posted on the
            // bus.
            if(forExactWord != null && !emojis.contains(forExactWord) && emojis.size() > 5) {
                emojis.set(5, forExactWord);
            }

            if(subscriber != null) {
                subscriber.onNext(emojis);
            }
            busy = false;
            // A query that arrived while busy was recorded in lastQuery but not started by
            // PredictEmitter, so this nested call covers it.
            if(lastQuery != null && !lastQuery.equals(query)){
                predict(lastQuery);
            } else {
                if (subscriber != null) subscriber.onComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            busy = false;
            if (subscriber != null) subscriber.onError(e);
        }
    }

    /**
     * Word-to-index map used to encode tokens; a null result sends predict down its error path.
     */
    public JsonObject getEmojiDictionary() throws IOException {
        return SentimentAnalyzer.getInstance().getWordIndices(context);

    }

    /**
     * The search runs only when the returned observable is subscribed, through SearchCallable and
     * SearchEmitter.
     */
    public Observable<ArrayList<String>> observeEmojiNames(String query) {
        SearchCallable searchCallable =
                new SearchCallable(this, query);
        return Observable.defer(searchCallable);
    }


    /**
     * Splits the query into tokens. For each token that has prefix candidates, it greedily extends
     * the phrase with the following tokens while more than one candidate remains, keeping the last
     * extension that equals a key exactly. It emits one list of arrays holding the phrase in the
     * user's casing followed by its emoji, then completes. Example: keys "ice" and "ice cream"
     * with query "ice cream cone" yield the "ice cream" entry, and scanning resumes at "cone".
     */
    public Observable<ArrayList<String[]>> observePhrases(String query) {
        Callable<ObservableSource<? extends ArrayList<String[]>>> searchCallable =
                new Callable<ObservableSource<? extends ArrayList<String[]>>>() {
                    @Override
                    public ObservableSource<? extends ArrayList<String[]>> call() {
                        return new ObservableSource<ArrayList<String[]>>() {
                            @Override
                            public void subscribe(Observer<? super ArrayList<String[]>> observer) {
                                String[] words = WordTokenizer.INSTANCE.tokenize(query);
                                ArrayList<String[]> candidateList = new ArrayList<>();
                                ArrayList<String[]> emptyPhrases;
                                for(int i = 0; i < words.length; i++) {
                                    String current = words[i];
                                    emptyPhrases = findPrefixCandidates(current);
                                    String[] startWithCandidate = null;
                                    if(emptyPhrases.size() == 0) {
                                        continue;
                                    }else{

                                        for(String[] candidate: emptyPhrases) {
                                            // The clone keeps the cached candidate array unchanged
                                            // while its first slot is replaced with the token in
                                            // its original casing.
                                            if(candidate[0].equals(current.toLowerCase())) {
                                                startWithCandidate = candidate.clone();
                                                startWithCandidate[0] = current;
                                                break;
                                            }
                                        }

                                    }

                                    // The loop continues only while the candidates are still
                                    // ambiguous, and each pass consumes one more token.
                                    for(int j = i + 1; emptyPhrases.size() > 1 && j < words.length; j++) {
                                        String newToken = current + " " + words[j];
                                        // When the two tokens are not separated by a single space
                                        // in the query, they are joined with no space.
                                        if(!query.contains(newToken)) {
                                            current = current + words[j];
                                        }else {
                                            current = newToken;
                                        }
                                        // This also shrinks emptyPhrases in place to the keys that
                                        // still start with the extended phrase, which is what ends
                                        // this loop.
                                        String[] candidate = filterCandidates(current, emptyPhrases);
                                        if(candidate != null) {
                                            startWithCandidate = candidate.clone();
                                            startWithCandidate[0] = current;
                                        }
                                        // The outer index moves past each token consumed here,
                                        // whether or not it produced an exact match.
                                        i++;
                                    }
                                    // If the last extension left no candidates, step back so the
                                    // outer loop reconsiders the token that broke the match as a
                                    // fresh start. Example: keys "ice" and "icebox" with "ice dog"
                                    // keep "ice" and then examine "dog" on its own.
                                    if(emptyPhrases.size() < 1) {
                                        i--;
                                    }

                                    if(startWithCandidate != null){
                                        candidateList.add(startWithCandidate);
                                    }

                                }
                                observer.onNext(candidateList);
                                observer.onComplete();
                            }

                        };
                    }
                };
        return Observable.defer(searchCallable);
    }

    public void unloadModel() {
        SentimentAnalyzer.getInstance().releaseModel();
    }

    /**
     * Fails immediately when the setting or the model file is missing. Otherwise it records the
     * query before deferring, so a run already in progress sees it and predicts it afterwards even
     * if this subscription finds the predictor busy.
     */
    public Observable<ArrayList<EmojiModel>> predictEmojis(String query) {
        if(!isModelAvailable()) {
            return Observable.error(new Throwable("Predictive emoji is disabled"));
        }
        lastQuery = query;
        PredictCallable predictCallable = new PredictCallable(this, query);
        return Observable.defer(predictCallable);
    }

    /**
     * Returns the emoji for the last matching word or brand in the query, or null.
     * */
    public EmojiModel findEmojiForWords(String query, String[] words) {
        // Both dictionaries load on first use; either may stay null, in which case its pass is
        // skipped.
        loadDictionaries();
        String emoji = null;
        String replaceWord = "";
        if(emojiDictionary != null) {
            int index = -1;
            for (String word : words) {
                index++;
                // Single-character tokens are ignored, and two-character tokens count only when
                // fully upper case: "OK" is looked up, but "ok" and "Ok" are not.
                if (word.length() < 2) {
                    continue;
                }
                if(word.length() == 2) {
                    String worduc = word.toUpperCase();
                    if (!word.equals(worduc)) {
                        continue;
                    }
                }

                String lowerWord = word.toLowerCase();
                String prev = null;
                boolean negation = false;
                if(emojiDictionary.has(lowerWord)) {
                    if(index - 1 >= 0) prev = words[index - 1];
                    if(prev != null && !prev.isEmpty()) {
                        if (negationWords != null) {
                            negation = Arrays.asList(negationWords).contains(prev);
                        }
                    }
                    // Because of operator precedence, a match is taken when it is not "watch" and
                    // is not negated, or whenever it is the final token, so "not happy" at the end
                    // of the text still matches. Later matches overwrite earlier ones.
                    if(!lowerWord.equals("watch") && !negation || (index == words.length - 1))  {
                        JsonElement jsonElement = emojiDictionary.get(lowerWord);
                        emoji = jsonElement.getAsString();
                        replaceWord = word;
                    }
                }

            }
        }
        // A brand found in the lowercased query overrides the word match when its last occurrence
        // is at or after the word's last occurrence; with no word match the comparison is against
        // 0, so any brand present qualifies. A winning brand sets replaceWord to null, so every
        // later brand in iteration that is present also wins.
        try {
            if (brandDictionary != null) {
                for (String brand : brandDictionary.keySet()) {
                    if (query.toLowerCase().contains(brand)) {
                        if (query.toLowerCase().lastIndexOf(brand) >= (replaceWord != null && !replaceWord.isEmpty() ? query.lastIndexOf(replaceWord) : 0)) {
                            JsonElement jsonElement = brandDictionary.get(brand);
                            emoji = jsonElement.getAsString();
                            replaceWord = null;
                        }
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // An empty emoji string counts as no match.
        if(emoji != null && !emoji.isEmpty()) {
            EmojiModel emojiModel = new EmojiModel();
            emojiModel.emoji = emoji;
            emojiModel.replacedText = replaceWord;
            return emojiModel;
        }
        return null;
    }

    public boolean isModelReady() {
        return SentimentAnalyzer.getInstance().getLoadedInference() != null;
    }

    /**
     * Uses the same starts-with and contains grouping as searchEmojiNames, but over
     * EmojiSuggestion objects built from each JSON entry, with duplicates judged by their equals.
     * The final order comes from EmojiSuggestion's natural ordering; since Collections.sort is
     * stable, the grouping only breaks ties. If the sticker dictionary can't be loaded, the
     * observer gets an error.
     */
    public Observable searchStickers(String query) {
        return Observable.defer(new Callable<ObservableSource<? extends ArrayList<EmojiSuggestion>>>() {
            @Override
            public ObservableSource<? extends ArrayList<EmojiSuggestion>> call() throws Exception {
                return new ObservableSource<ArrayList<EmojiSuggestion>>() {
                    @Override
                    public void subscribe(Observer<? super ArrayList<EmojiSuggestion>> observer) {
                        if(stickerDictionary == null) {
                            Resources res = context.getResources();
                            InputStream in_s = res.openRawResource(R.raw.sticker_search_db);

                            try {
                                byte[] b = new byte[in_s.available()];
                                in_s.read(b);
                                in_s.close();
                                String json = new String(b, "UTF-8");
                                JsonParser parser = new JsonParser();

                                stickerDictionary = parser.parse(json).getAsJsonObject();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        //Don't query dictionary which ain't loaded yet!.
                        if(stickerDictionary == null) {
                            observer.onError(new Throwable("dictionary corrupted"));
                            return;
                        }
                        ArrayList<EmojiSuggestion> emojis = new ArrayList<>();
                        ArrayList<EmojiSuggestion> startsWithEmojis = new ArrayList<>();
                        ArrayList<EmojiSuggestion> containsEmojis = new ArrayList<>();

                        for(String word : stickerDictionary.keySet()) {
                            if(!word.contains(query.toLowerCase().trim())) {
                                continue;
                            }
                            JsonArray emojiArray = stickerDictionary.getAsJsonArray(word);
                            for(int i = 0 ; i < emojiArray.size(); i++) {

                                JsonObject entry = emojiArray.get(i).getAsJsonObject();
                                EmojiSuggestion suggestion = new EmojiSuggestion(context, entry);

                                if(word.startsWith(query.toLowerCase().trim())) {
                                    if (!startsWithEmojis.contains(suggestion)) {
                                        startsWithEmojis.add(suggestion);
                                    }
                                    if(containsEmojis.contains(suggestion)) {
                                        containsEmojis.remove(suggestion);
                                    }
                                }else {
                                    if(startsWithEmojis.contains(suggestion) || containsEmojis.contains(suggestion)) {
                                        continue;
                                    }
                                    containsEmojis.add(suggestion);

                                }
                            }

                        }

                        emojis.addAll(startsWithEmojis);
                        emojis.addAll(containsEmojis);
                        Collections.sort(emojis);
                        observer.onNext(emojis);
                        observer.onComplete();
                    }
                };

            }
        });
    }





    /**
     * Feeds the 30 indices as a 1×30 tensor named input_1, runs the graph to softmax/Softmax and
     * fetches one score per class. It returns the indices of the twelve highest scores in
     * descending order and saves them in lastIndices. A null interface gives an empty array,
     * IllegalArgumentException gives the previous result, and any other throwable gives an empty
     * array.
     */
    private int[] runInference(int[] input, String query, TensorFlowInferenceInterface inf) {
        final String output_name = "softmax/Softmax";

        try {
            int[] iDs;
            if(inf == null) {
                return new int[0];
            }
            long[] pReductionShape = {1, 30};

            Log.i("Bug Tracker", "1. before feed");
            inf.feed("input_1", input,
                    pReductionShape);

            Log.i("Bug Tracker", "2. before graphOperation");
            Operation o = inf.graphOperation(output_name);
            // The class count is the output's second dimension, which sizes the score buffer for
            // fetch.
            long numClasses = o.output(0).shape().size(1);

            float[] valuesFloat = new float[(int)numClasses];
            String[] names = {output_name};

            Log.i("Bug Tracker", "3. before run");
            inf.run(names, false);
            Log.i("Bug Tracker", "4. before fetch");
            inf.fetch(output_name, valuesFloat);
            iDs = topIndices(valuesFloat, 12);
            lastIndices = iDs;
            return iDs;
        }catch (IllegalArgumentException exp) {
            exp.printStackTrace();
            return lastIndices;
        } catch (Error e) {
            e.printStackTrace();
            return new int[0];
        } catch (Throwable e) {
            e.printStackTrace();
            return new int[0];
        }


    }

    /**
     * Fixed table built once per instance: entry i is the emoji for model class i, for classes 0
     * to 63.
     */
    private ArrayList<String> emojiList;
    private ArrayList<String> getEmojiList() {
        if(emojiList != null) {
            return emojiList;
        }
        emojiList = new ArrayList<>();
        emojiList.add("\uD83D\uDE02");//0
        emojiList.add("\uD83D\uDE12");//1
        emojiList.add("\uD83D\uDE2B");//2
        emojiList.add("\uD83D\uDE2D");//3
        emojiList.add("\uD83D\uDE0D");//4
        emojiList.add("\uD83D\uDE14");//5
        emojiList.add("\uD83D\uDC4C");//6
        emojiList.add("\uD83D\uDE0A");//7
        emojiList.add("\u2764\uFE0F");//8
        emojiList.add("\uD83D\uDE0F");//9
        emojiList.add("\uD83D\uDE01");//10
        emojiList.add("\uD83C\uDFB6");//11
        emojiList.add("\uD83D\uDE33");//12
        emojiList.add("\uD83D\uDCAF");//13
        emojiList.add("\uD83D\uDE34");//14
        emojiList.add("\uD83D\uDE0C");//15
        emojiList.add("\u263A\uFE0F");//16
        emojiList.add("\uD83D\uDE4C");//17
        emojiList.add("\uD83D\uDC95");//18
        emojiList.add("\uD83D\uDE11");//19
        emojiList.add("\uD83D\uDE05");//20
        emojiList.add("\uD83D\uDE4F");//21
        emojiList.add("\uD83D\uDE15");//22
        emojiList.add("\uD83D\uDE18");//23
        emojiList.add("\u2764\uFE0F");//24
        emojiList.add("\uD83D\uDE10");//25
        emojiList.add("\uD83D\uDC81");//26
        emojiList.add("\u2639\uFE0F");//27
        emojiList.add("\uD83D\uDE48");//28
        emojiList.add("\uD83D\uDE29");//29
        emojiList.add("\u270C");//30
        emojiList.add("\uD83D\uDE0E");//31
        emojiList.add("\uD83D\uDE21");//32
        emojiList.add("\uD83D\uDC4D");//33
        emojiList.add("\uD83D\uDE25");//34
        emojiList.add("\uD83D\uDE2A");//35
        emojiList.add("\uD83D\uDE0B");//36
        emojiList.add("\uD83D\uDE24");//37
        emojiList.add("\u270B");//38
        emojiList.add("\uD83D\uDE37");//39
        emojiList.add("\uD83D\uDC4F");//40
        emojiList.add("\uD83D\uDC40");//41
        emojiList.add("\uD83D\uDD2B");//42
        emojiList.add("\uD83D\uDE23");//43
        emojiList.add("\uD83D\uDE08");//44
        emojiList.add("\uD83D\uDE13");//45
        emojiList.add("\uD83D\uDC94");//46
        emojiList.add("\uD83D\uDC9F");//47
        emojiList.add("\uD83C\uDFA7");//48
        emojiList.add("\uD83D\uDE4A");//49
        emojiList.add("\uD83D\uDE09");//50
        emojiList.add("\uD83D\uDC80");//51
        emojiList.add("\uD83D\uDE16");//52
        emojiList.add("\uD83D\uDE04");//53
        emojiList.add("\uD83D\uDE1C");//54
        emojiList.add("\uD83D\uDE20");//55
        emojiList.add("\uD83D\uDE45");//56
        emojiList.add("\uD83D\uDCAA");//57
        emojiList.add("\uD83D\uDC4A");//58
        emojiList.add("\uD83D\uDC9C");//59
        emojiList.add("\uD83D\uDC96");//60
        emojiList.add("\uD83D\uDC99");//61
        emojiList.add("\uD83D\uDE2C");//62
        emojiList.add("\u2728");//63
        return emojiList;
    }

    //Find indices corresponding to top N elements of an array
    private int[] topIndices(float arr[], int N)
    {
        // Copy original array into another array
        float temp[] = Arrays.copyOf(arr, arr.length);

        // Sort the newly created array
        Arrays.sort(temp);

        // Store N largest element in another array
        float largest[] = Arrays.copyOfRange(temp, temp.length - N, temp.length);

        // Find Indices of largest elements in
        // original array
        int top[] = new int[N];
        // Walks the top values from highest to lowest and records the first position in arr
        // holding each one, so equal scores map to the same position. Example: arr {0.1, 0.7, 0.2}
        // with N 2 gives {1, 2}. arr must hold at least N values, or copyOfRange above throws.
        for (int i = 0, k = 0; i < largest.length; i++) {
            for (int j = 0; j < arr.length; j++) {
                if (arr[j] == largest[largest.length - i - 1])
                {
                    top[k++] = j;
                    break;
                }
            }
        }
        return top;
    }

    /**
     * True only when the emoji preference is on and the model file exists in the app-private
     * "model" directory.
     */
    public boolean isModelAvailable() {
        File internalPath = context.getDir("model", Context.MODE_PRIVATE);
        File modelFile = new File(internalPath.getAbsolutePath() + File.separator +"royeqjwdjzudgxpno.pb");

        return ChatPreferences.getInstance(context).isEmojiEnabled() && modelFile.exists();
    }

    /**
     * Removes from candidates, in place, every entry whose key does not start with the lowercased
     * phrase, and returns the entry whose key equals it, or null.
     */
    private String[] filterCandidates(String candidate, ArrayList<String[]> candidates) {
        String[] startWithCandidate = null;
        for (int j = 0; j < candidates.size(); j++) {
            String[] nextCandidate = candidates.get(j);
            if (nextCandidate[0].equals(candidate.toLowerCase())) {
                startWithCandidate = nextCandidate;
            }
            if (!nextCandidate[0].startsWith(candidate.toLowerCase())) {
                candidates.remove(nextCandidate);
                // Steps back after a removal so the element shifted into the freed slot is still
                // checked.
                j--;
                continue;
            }

        }
        return startWithCandidate;
    }

    /**
     * Looks up the query exactly as given, without lowercasing or trimming. On a hit it emits one
     * EmojiModel with replacedText set to the query and shouldRetainEmoji false, then completes.
     */
    public Observable<EmojiModel> getShortcutEmoji(String query) {
        return Observable.defer(new Callable<ObservableSource<? extends EmojiModel>>() {
            @Override
            public ObservableSource<? extends EmojiModel> call() throws Exception {
                return new ObservableSource<EmojiModel>() {
                    @Override
                    public void subscribe(Observer<? super EmojiModel> observer) {

                        if(shortcutDictionary == null) {
                            Resources res = context.getResources();
                            InputStream in_s = res.openRawResource(R.raw.emoji_shortcuts);

                            try {
                                byte[] b = new byte[in_s.available()];
                                in_s.read(b);
                                in_s.close();
                                String json = new String(b, "UTF-8");
                                JsonParser parser = new JsonParser();

                                shortcutDictionary = parser.parse(json).getAsJsonObject();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        //Don't query dictionary which ain't loaded yet!.
                        if(shortcutDictionary == null) {
                            observer.onError(new Throwable("dictionary corrupted"));
                            return;
                        }

                        if(shortcutDictionary.has(query)) {
                            JsonElement jsonElement= shortcutDictionary.get(query);
                            String emoji= jsonElement.getAsString();
                            EmojiModel emojiModel = new EmojiModel();
                            emojiModel.replacedText = query;
                            emojiModel.emoji = emoji;
                            emojiModel.shouldRetainEmoji = false;
                            observer.onNext(emojiModel);
                            observer.onComplete();
                        }else {
                            Observable.error(new Throwable("no shortcut"));
                        }
                    }
                };
            }
        });
    }


}
