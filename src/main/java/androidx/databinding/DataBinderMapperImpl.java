package androidx.databinding;

/**
 * The mapper DataBindingUtil loads (what the data-binding compiler makes for an app): the app's own
 * mapper, com.mellenex.tvfplay.InAppNotificationMapper, with the libraries' mappers it names.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.mellenex.tvfplay.InAppNotificationMapper());
    }
}
