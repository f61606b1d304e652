/*
 * Drives the emoji screen's state. It fetches the root module, picks a child page to show, and
 * loads each selected page through EmojiModel. Setting selectedModuleId feeds a switchMap that
 * yields moduleLiveData, and loaded pages are memoized in moduleCache until the next root bean
 * arrives. loadState is set to 4 when a load is subscribed, 1 when it succeeds and 3 when it
 * fails. start begins the root fetch, stop disposes it, and retry repeats whichever step last
 * failed.
 */
package com.torvetec.module.photoedit.emoji;

import android.util.SparseArray;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.base.presenter.CommonPresenter;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class EmojiViewModel extends CommonPresenter<EmojiActivity> {

    /**
     * Loaded child pages, keyed by module id. Selecting the same tab again skips the repository.
     */
    private SparseArray<ModuleDataBean> moduleCache = new SparseArray<>();

    public MutableLiveData<Integer> selectedPosition = new MutableLiveData<>();
    public MutableLiveData<ModuleDataBean> moduleData = new MutableLiveData<>();
    public MutableLiveData<Integer> loadState = new MutableLiveData<>();
    public MutableLiveData<Integer> selectedModuleId;
    public LiveData<ModuleDataBean> moduleLiveData;


    private EmojiModel repository;

    private Disposable fetchDisposable;

    EmojiViewModel(EmojiActivity activity){
        super(activity);
        selectedModuleId = new MutableLiveData<>();
        // switchMap calls loadModule for each new id only while moduleLiveData has an active
        // observer. It then follows only the LiveData of the latest id.
        moduleLiveData = Transformations.switchMap(selectedModuleId, (input) -> loadModule(input));
        repository = new EmojiModel(activity);
    }


    private LiveData loadModule(Integer input) {
        MutableLiveData<ModuleDataBean> result = new MutableLiveData<>();
        if (moduleCache.get(input) != null) {
            loadState.setValue(1);
            result.setValue(moduleCache.get(input));
        } else {
            // singleOrError needs loadPage to emit exactly one bean. If it emits none or several,
            // onError fires and loadState is set to 3.
            repository.loadPage(input).singleOrError().subscribe(new SingleObserver<ModuleDataBean>() {

                @Override
                public void onSubscribe(Disposable d) {
                    loadState.setValue(4);
                }

                @Override
                public void onSuccess(ModuleDataBean bean) {
                    handleBean(bean);
                }

                public void handleBean(ModuleDataBean bean) {
                    loadState.setValue(1);
                    moduleCache.put(input, bean);
                    result.setValue(bean);
                }

                @Override
                public void onError(Throwable e) {
                    loadState.setValue(3);
                }
            });


        }
        return result;
    }

    @Override
    public void start() {
        fetchModules();
    }

    @Override
    public void stop() {
        // Only the root fetch is disposed here; page loads started in loadModule are not tracked.
        if (fetchDisposable != null && !fetchDisposable.isDisposed()) {
            fetchDisposable.dispose();
        }
    }

    public void retry() {
        // A null moduleData means the root never arrived, so the whole fetch runs again.
        if(moduleData.getValue() == null) {
            fetchModules();
        }else {
            // setValue dispatches even when the value is unchanged, so this re-runs loadModule for
            // the current id. A page already in moduleCache is served from there.
            selectedModuleId.setValue(selectedModuleId.getValue());
        }
    }

    private void fetchModules() {
        repository.loadEmojiData().subscribe(new Observer<ModuleDataBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                fetchDisposable = d;
                loadState.setValue(4);
            }

            @Override
            public void onNext(ModuleDataBean bean) {
                handleBean(bean);
            }

            @Override
            public void onError(Throwable e) {
                loadState.setValue(3);
            }

            @Override
            public void onComplete() {

            }

            public void handleBean(ModuleDataBean bean) {
                moduleData.setValue(bean);
                // Each root bean (cached or fresh, since merge can deliver both) invalidates the
                // memoized pages, so the pages are reloaded for the new selection.
                moduleCache.clear();
                if (bean != null && bean.getChildmodules() != null && !bean.getChildmodules().isEmpty()) {
                    boolean hasFirstScreen = false;
                    // No loop break, so the last flagged child wins. For firstScreen values
                    // [0,1,1], position 1 is set and then overwritten by position 2.
                    for (int i = 0; i < bean.getChildmodules().size(); i++) {
                        ModuleDataBean child = bean.getChildmodules().get(i);
                        if (child.getFirstScreen() == 1) {
                            selectedPosition.setValue(i);
                            selectedModuleId.setValue(child.getModuleId());
                            hasFirstScreen = true;
                        }
                    }
                    if (!hasFirstScreen && !bean.getChildmodules().isEmpty()) {
                        selectedPosition.setValue(0);
                        selectedModuleId.setValue(bean.getChildmodules().get(0).getModuleId());
                    }
                } else {
                    // With no children, no page load will follow, so the load state is set to 1
                    // here.
                    loadState.setValue(1);
                }
            }
        });
    }
}
