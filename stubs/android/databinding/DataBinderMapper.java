/*
 * Stand-in for the data binding compiler's generated android.databinding.DataBinderMapper, which
 * the data binding library 1.3.1 uses: DataBindingUtil makes one with "new DataBinderMapper()"
 * and asks it for bindings, layout ids and BR names, and ViewDataBinding reads TARGET_MIN_SDK.
 *
 * The mappers generated per module (com.valvitix.fad3.DataBinderMapperImpl and the modules it
 * lists in collectDependencies) extend this class and answer for their own layouts; a subclass
 * that doesn't override a method answers null or 0. The instance DataBindingUtil makes (this
 * class itself) merges them: it asks each module's mapper in turn and gives the first answer.
 */
package android.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataBinderMapper {

    /** The app's minSdkVersion. */
    static final int TARGET_MIN_SDK = 21;

    private List<DataBinderMapper> mappers;

    /**
     * The app's mapper and every mapper it depends on, each class once; built on first use
     * (building it in the constructor would recurse through the subclasses' constructors).
     */
    private synchronized List<DataBinderMapper> mappers() {
        if (mappers == null) {
            List<DataBinderMapper> list = new ArrayList<>();
            Set<Class<?>> seen = new HashSet<>();
            List<DataBinderMapper> pending = new ArrayList<>();
            pending.add(new com.valvitix.fad3.DataBinderMapperImpl());
            while (!pending.isEmpty()) {
                DataBinderMapper mapper = pending.remove(0);
                if (seen.add(mapper.getClass())) {
                    list.add(mapper);
                    pending.addAll(mapper.collectDependencies());
                }
            }
            mappers = list;
        }
        return mappers;
    }

    private boolean merges() {
        return getClass() == DataBinderMapper.class;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (merges()) {
            for (DataBinderMapper mapper : mappers()) {
                ViewDataBinding binding = mapper.getDataBinder(bindingComponent, view, layoutId);
                if (binding != null) {
                    return binding;
                }
            }
        }
        return null;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
        if (merges()) {
            for (DataBinderMapper mapper : mappers()) {
                ViewDataBinding binding = mapper.getDataBinder(bindingComponent, view, layoutId);
                if (binding != null) {
                    return binding;
                }
            }
        }
        return null;
    }

    public int getLayoutId(String tag) {
        if (merges()) {
            for (DataBinderMapper mapper : mappers()) {
                int layoutId = mapper.getLayoutId(tag);
                if (layoutId != 0) {
                    return layoutId;
                }
            }
        }
        return 0;
    }

    public String convertBrIdToString(int id) {
        if (merges()) {
            for (DataBinderMapper mapper : mappers()) {
                String name = mapper.convertBrIdToString(id);
                if (name != null) {
                    return name;
                }
            }
        }
        return null;
    }

    /**
     * The mappers of the modules this one's module depends on.
     */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
