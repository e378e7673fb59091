package tunein.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import org.joda.time.DateTime;

import java.lang.reflect.Type;

import tunein.model.viewmodels.IViewModel;
import tunein.model.viewmodels.IViewModelButton;
import tunein.model.viewmodels.ViewModel;
import tunein.model.viewmodels.ViewModelCell;
import tunein.model.viewmodels.ViewModelContainer;
import tunein.model.viewmodels.button.ViewModelButton;
import tunein.model.viewmodels.cell.EnhancedLiveGameCell;
import tunein.model.viewmodels.cell.EnhancedUpcomingGameCell;
import tunein.model.viewmodels.cell.ExpandableTextCell;
import tunein.model.viewmodels.cell.GameCell;
import tunein.model.viewmodels.cell.InfoPromptCell;
import tunein.model.viewmodels.cell.MiniGameCell;
import tunein.model.viewmodels.cell.MiniProfileCell;
import tunein.model.viewmodels.cell.PivotCell;
import tunein.model.viewmodels.cell.ProfileButtonStrip;
import tunein.model.viewmodels.cell.PromptCell;
import tunein.model.viewmodels.cell.PurchaseCell;
import tunein.model.viewmodels.cell.SquareImageCell;
import tunein.model.viewmodels.cell.StatusCell;
import tunein.model.viewmodels.cell.UserProfileCell;
import tunein.model.viewmodels.cell.ViewModelContainerFooterCell;
import tunein.model.viewmodels.container.CarouselContainer;
import tunein.model.viewmodels.container.ListContainer;

/**
 * Parses view-model JSON. Each cell or container names its type by its view-type id under
 * "ViewType"; VIEW_TYPES holds one prototype per id, which also builds the rows' view holders, so
 * each parser (one per adapter) has its own set and its rows take that adapter's context.
 */
public class ViewModelParser {
    private static final String KEY_VIEW_TYPE = "ViewType";

    /**
     * Prototypes indexed by view-type id; ids without a type are null.
     */
    public final IViewModel[] VIEW_TYPES = buildViewTypes();

    private static final IViewModel[] PARSED_TYPES = buildViewTypes();

    private static Gson sParser;

    private static IViewModel[] buildViewTypes() {
        IViewModel[] viewTypes = new IViewModel[31];
        for (IViewModel prototype : new IViewModel[]{
                new ListContainer(), new SquareImageCell(), new ViewModelContainerFooterCell(), new PromptCell(),
                new CarouselContainer(), new MiniProfileCell(), new MiniGameCell(), new ProfileButtonStrip(),
                new InfoPromptCell(), new UserProfileCell(), new PurchaseCell(), new StatusCell(), new GameCell(),
                new EnhancedLiveGameCell(), new EnhancedUpcomingGameCell(), new ExpandableTextCell(), new PivotCell()}) {
            viewTypes[prototype.getViewType()] = prototype;
        }
        return viewTypes;
    }

    /**
     * Reads only @Expose fields.
     */
    public static synchronized Gson getParser() {
        if (sParser == null) {
            ViewModelDeserializer viewModelDeserializer = new ViewModelDeserializer();
            sParser = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .registerTypeAdapter(DateTime.class, new DateUtil().getTypeAdapter())
                    .registerTypeAdapter(ViewModel.class, viewModelDeserializer)
                    .registerTypeAdapter(ViewModelCell.class, viewModelDeserializer)
                    .registerTypeAdapter(ViewModelContainer.class, viewModelDeserializer)
                    .registerTypeAdapter(IViewModelButton.class, new ButtonDeserializer())
                    .create();
        }
        return sParser;
    }

    /**
     * Gives null for a missing or unknown view type, or one that is not of the expected kind
     * (e.g. a container where a cell is expected).
     */
    private static class ViewModelDeserializer implements JsonDeserializer<ViewModel> {
        @Override
        public ViewModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (!json.isJsonObject()) {
                return null;
            }
            JsonElement viewType = json.getAsJsonObject().get(KEY_VIEW_TYPE);
            if (viewType == null || !viewType.isJsonPrimitive()) {
                return null;
            }
            int id = viewType.getAsInt();
            if (id < 0 || id >= PARSED_TYPES.length || PARSED_TYPES[id] == null) {
                return null;
            }
            Class<?> type = PARSED_TYPES[id].getClass();
            if (!((Class<?>) typeOfT).isAssignableFrom(type)) {
                return null;
            }
            return context.deserialize(json, type);
        }
    }

    /**
     * A button is sent wrapped by its kind (standard, toggle or download).
     */
    private static class ButtonDeserializer implements JsonDeserializer<IViewModelButton> {
        @Override
        public IViewModelButton deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            ViewModelButton button = context.deserialize(json, ViewModelButton.class);
            return (button == null) ? null : button.getViewModelButtonType();
        }
    }
}
