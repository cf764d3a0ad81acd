package utils.objects;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus over RxJava. Anyone posts an object (usually an RxMsg); subscribers pick the
 * posts of one type and receive them on the main thread. Subscriptions are kept under a key so
 * that a screen can drop its own (unSubscribe(key)) or the app can drop all of them.
 */
public class RxBus {
    private static volatile RxBus mInstance;

    private final Subject<Object> mBus;
    private final HashMap<String, CompositeDisposable> mSubscriptions = new HashMap<>();

    private RxBus() {
        mBus = PublishSubject.create().toSerialized();
    }

    public static RxBus getIntance() {
        if (mInstance == null) {
            synchronized (RxBus.class) {
                if (mInstance == null) {
                    mInstance = new RxBus();
                }
            }
        }
        return mInstance;
    }

    /**
     * Sends the object to every current subscriber of its type; with none it is dropped.
     */
    public void post(Object o) {
        mBus.onNext(o);
    }

    /**
     * Subscribes to the posts of the given type, delivered on the main thread.
     *
     * @return the subscription, to be kept with addSubscription
     */
    public <T> Disposable doSubscribe(Class<T> type, Consumer<T> next, Consumer<Throwable> error) {
        return mBus.ofType(type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next, error);
    }

    /**
     * Keeps a subscription under a key; several may share one key.
     */
    public synchronized void addSubscription(String key, Disposable disposable) {
        if (disposable == null) {
            return;
        }
        CompositeDisposable composite = mSubscriptions.get(key);
        if (composite == null) {
            composite = new CompositeDisposable();
            mSubscriptions.put(key, composite);
        }
        composite.add(disposable);
    }

    /**
     * Ends and forgets the subscriptions kept under the key.
     */
    public synchronized void unSubscribe(String key) {
        CompositeDisposable composite = mSubscriptions.remove(key);
        if (composite != null) {
            composite.dispose();
        }
    }

    /**
     * Ends and forgets every kept subscription.
     */
    public synchronized void unSubscribe() {
        Iterator<Map.Entry<String, CompositeDisposable>> it = mSubscriptions.entrySet().iterator();
        while (it.hasNext()) {
            it.next().getValue().dispose();
            it.remove();
        }
    }
}
