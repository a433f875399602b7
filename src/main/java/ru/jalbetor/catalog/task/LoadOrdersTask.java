/*
 * Loads the user's orders on a background thread and shares the result through a replaying
 * subject, so screens can subscribe and get the latest list. loadOrders runs ordersObservable on
 * the io scheduler, moves the result to the main thread and pushes it into ordersSubject.
 * subscribeToOrdersSubject starts a load only when the subject has no observers, then attaches the
 * caller's observer. unsubscribe disposes the observer stored last.
 */
package ru.jalbetor.catalog.task;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.List;

import ru.jalbetor.catalog.commons.DataFacade;
import ru.jalbetor.catalog.model.preorder.Order;
import ru.jalbetor.catalog.utils.L;

public class LoadOrdersTask {

    private static final LoadOrdersTask ourInstance = new LoadOrdersTask();

    /**
     * Cold source: each subscription calls DataFacade.getUserOrders again and emits one list
     * without completing. An exception thrown here reaches the error consumer in loadOrders.
     */
    public static Observable<List<Order>> ordersObservable = Observable.create(new ObservableOnSubscribe<List<Order>>() {
        @Override public void subscribe(ObservableEmitter<List<Order>> emitter) throws Exception {
            L.d("Subscribed to load orders task");
            emitter.onNext(DataFacade.getUserOrders());
            L.d("Orders loaded successful");
        }
    });
    /**
     * BehaviorSubject replays the latest list to each new observer, so a screen that subscribes
     * after the load has finished still receives it.
     */
    private Subject<List<Order>> ordersSubject = BehaviorSubject.create();
    private DisposableObserver<List<Order>> ordersObserver;


    public static LoadOrdersTask getInstance() {
        return ourInstance;
    }

    private LoadOrdersTask() {
    }

    public void loadOrders() {
        ordersObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Order>>() {
                    @Override public void accept(List<Order> orders) throws Exception {
                        ordersSubject.onNext(orders);
                    }
                }, new Consumer<Throwable>() {
                    // Failures are only logged and nothing is sent to ordersSubject, so its
                    // observers get neither an error nor a list.
                    @Override public void accept(Throwable throwable) throws Exception {
                        L.d("Orders load failed: " + throwable);
                    }
                });
    }

    public void subscribeToOrdersSubject(DisposableObserver<List<Order>> ordersObserver) {
        this.ordersObserver = ordersObserver;
        // No load starts while the subject already has observers, because new observers get the
        // cached list instead.
        if (!ordersSubject.hasObservers()) {
            loadOrders();
        }
        ordersSubject.subscribe(this.ordersObserver);
    }

    public void unsubscribe() {
        if (ordersObserver != null) ordersObserver.dispose();
    }
}
