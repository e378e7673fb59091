package tunein.model.viewmodels;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

import tunein.utils.ViewModelParser;

/**
 * The target of the network parser for view-model pages: whatever Gson parses it with, the body
 * is read through ViewModelParser, which knows the cell, container and button types.
 */
@JsonAdapter(GenericViewModelCollection.Deserializer.class)
public class GenericViewModelCollection extends ViewModelCollection {

    public GenericViewModelCollection(ViewModelResponseContainer container) {
        super(container);
    }

    public static class Deserializer implements JsonDeserializer<GenericViewModelCollection> {
        @Override
        public GenericViewModelCollection deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            ViewModelResponseContainer container = ViewModelParser.getParser().fromJson(json, ViewModelResponseContainer.class);
            return container == null ? null : new GenericViewModelCollection(container);
        }
    }
}
