// Stand-in for androidx.databinding.DataBinderMapperImpl, which the data binding annotation processor
// (databinding-compiler, not served) generates into each app; DataBindingUtil creates it in its
// static initializer. It merges the app's mapper com.lantazo.ring.AppDataBinderMapper.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.lantazo.ring.AppDataBinderMapper());
    }
}
