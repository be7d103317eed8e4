/*
 * Turns a String callback into a typed one. The inner callback parses a successful body with Gson
 * into the class named by the subclass's type argument, then forwards the object, or any error, to
 * the handler's own onSuccess and onError.
 */
package fusion.mj.communal.network;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class JsonResponseHandler<T> implements ResponseCallback<T> {

    ResponseCallback<String> callback = new ResponseCallback<String>() {

        @Override
        public void onSuccess(String response) {
            Class<?> entityClass = null;
            // 由子类声明的泛型参数确定实体类型
            Type type = JsonResponseHandler.this.getClass().getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                ParameterizedType parameterizedType = (ParameterizedType) type;
                Type[] typeArguments = parameterizedType.getActualTypeArguments();
                if (typeArguments[0] instanceof Class) {
                    entityClass = (Class<?>) typeArguments[0];
                    dataClass = entityClass;
                }
            }
            if (dataClass != null) {
                Gson gson = new Gson();
                T result = (T) gson.fromJson(response, dataClass);
                JsonResponseHandler.this.onSuccess(result);
            } else {
                JsonResponseHandler.this.onError(new Exception("无法转义数据"));
            }
        }

        @Override
        public void onError(Exception e) {
            JsonResponseHandler.this.onError(e);
        }
    };

    ResponseCallback<String> getCallback(){
        return callback;
    }
    Class<?> dataClass;

}
