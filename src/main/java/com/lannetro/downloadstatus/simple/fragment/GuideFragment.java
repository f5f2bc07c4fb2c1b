/*
 * Shows a first-run guide for one of four guide types. setGuideType picks a Lottie animation and a
 * countdown length, then showContent plays the animation and starts a once-a-second countdown on
 * the skip label through the fragment's Handler. When the countdown drops below zero, or one
 * second after the animation ends, showSuccessView swaps the guide for a success panel. Skip and
 * OK finish the guide, with type 1 first needing a permission, while Watch again restarts it.
 * finishGuide clears the type's first-enter flag in StatusPrefs and reports the type to the
 * EventCallback; views are bound in onViewCreated, so setGuideType must come after it.
 */
package com.lannetro.downloadstatus.simple.fragment;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.lannetro.status.R;
import com.lannetro.downloadstatus.simple.service.FileObserverService;
import com.lannetro.home.prefs.StatusPrefs;
import com.talriza.chat.base.core.ChatBaseHelper;
import com.talriza.chat.base.fragment.BaseFragment;
import com.talriza.chat.base.fragment.EventCallback;
import com.talriza.chat.base.util.NoDoubleClickListener;

import java.util.HashMap;

/**
 * Plays the per-platform Lottie guide with a skip countdown, then shows the success view.
 */
public final class GuideFragment extends BaseFragment {
      /**
       * Used only by getClsName, which reports the simple name of this nested class.
       */
      public static final GuideFragment.Companion companion = new GuideFragment.Companion();
   /**
    * Values 1 to 4 choose the animation assets, countdown length and preference flag; any other
    * value sets no animation and leaves the countdown unchanged.
    */
   private int guideType;
   private LottieAnimationView lottieView;
   private View whiteBgView;
   private TextView skipView;
   private View successView;
   private View likeGuideView;
   private TextView watchAgainView;
   private TextView okView;
   /**
    * Each tick shows this value and then decrements it, so 15 gives labels 15 down to 0 and the
    * success view on the tick 16 seconds after showContent.
    */
   private long countdownSeconds = 15L;
   /**
    * Set on the first applyGuideResources call even if the Lottie view is still null, so assets
    * are applied at most once.
    */
   private boolean configured;
   private Handler handler;
   private EventCallback callback;
   private HashMap viewCache;
   private final NoDoubleClickListener clickListener;

   public final Handler getHandler() {
      return this.handler;
   }

   /**
    * Returns the simple name of the nested Companion class, not of the fragment itself.
    */
   @Override
   public String getClsName() {
      String name = companion.getClass().getSimpleName();
      return name;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.status_fragment_guide_lottie, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      this.bindViews(view);
   }

   /**
    * Views missing from the layout are skipped by the null checks; Skip, Watch again and OK share
    * one click listener that dispatches on view id.
    */
   private final void bindViews(View view) {
      this.lottieView = (LottieAnimationView)view.findViewById(R.id.lav_guide);
      this.whiteBgView = view.findViewById(R.id.v_bg_white);
      this.skipView = (TextView)view.findViewById(R.id.tv_skip);
      this.successView = view.findViewById(R.id.fl_success_view);
      this.likeGuideView = view.findViewById(R.id.ll_like_guide);
      this.watchAgainView = (TextView)view.findViewById(R.id.tv_watch_again);
      this.okView = (TextView)view.findViewById(R.id.tv_ok);
      TextView skip = this.skipView;
      if (skip != null) {
         skip.setOnClickListener((View.OnClickListener)this.clickListener);
      }

      TextView watchAgain = this.watchAgainView;
      if (watchAgain != null) {
         watchAgain.setOnClickListener((View.OnClickListener)this.clickListener);
      }

      TextView ok = this.okView;
      if (ok != null) {
         ok.setOnClickListener((View.OnClickListener)this.clickListener);
      }

      LottieAnimationView lottie = this.lottieView;
      if (lottie != null) {
         lottie.addAnimatorListener((Animator.AnimatorListener)(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
               // Shows the success view one second after the animation ends, provided the message
               // is still queued at that point.
               GuideFragment.this.getHandler().sendEmptyMessageDelayed(1, 1000L);
            }
         }));
      }

   }

   /**
    * Must run after onViewCreated; it configures assets once, then restarts the guide through
    * showContent.
    */
   public final void setGuideType(int userGuideType) {
      this.guideType = userGuideType;
      this.applyGuideResources();
      this.showContent();
   }

   private final void applyGuideResources() {
      if (!this.configured) {
         this.configured = true;
         // Each case sets the animation file, the folder its images load from, and the countdown
         // length in seconds.
         switch(this.guideType) {
         case 1:
            LottieAnimationView lottie = this.lottieView;
            if (lottie != null) {
               lottie.setAnimation("guide_whatsapp.json");
            }

            lottie = this.lottieView;
            if (lottie != null) {
               lottie.setImageAssetsFolder("images/whatsapp/");
            }

            this.countdownSeconds = 15L;
            break;
         case 2:
            lottie = this.lottieView;
            if (lottie != null) {
               lottie.setAnimation("guide_instagram.json");
            }

            lottie = this.lottieView;
            if (lottie != null) {
               lottie.setImageAssetsFolder("images/instagram/");
            }

            this.countdownSeconds = 12L;
            break;
         case 3:
            lottie = this.lottieView;
            if (lottie != null) {
               lottie.setAnimation("guide_facebook.json");
            }

            lottie = this.lottieView;
            if (lottie != null) {
               lottie.setImageAssetsFolder("images/facebook/");
            }

            this.countdownSeconds = 22L;
            break;
         case 4:
            lottie = this.lottieView;
            if (lottie != null) {
               lottie.setAnimation("guide_twitter.json");
            }

            lottie = this.lottieView;
            if (lottie != null) {
               lottie.setImageAssetsFolder("images/twitter/");
            }

            this.countdownSeconds = 20L;
         }

      }
   }

   public final void showContent() {
      TextView skip = this.skipView;
      if (skip != null) {
         skip.setVisibility(View.VISIBLE);
      }

      LottieAnimationView lottie = this.lottieView;
      if (lottie != null) {
         lottie.setVisibility(View.VISIBLE);
      }

      View whiteBg = this.whiteBgView;
      if (whiteBg != null) {
         whiteBg.setVisibility(View.VISIBLE);
      }

      View success = this.successView;
      if (success != null) {
         success.setVisibility(View.GONE);
      }

      // Repeats the countdown reset because applyGuideResources runs only once, so Watch again
      // starts from the full count, for example 12 for type 2.
      switch(this.guideType) {
      case 1:
         this.countdownSeconds = 15L;
         break;
      case 2:
         this.countdownSeconds = 12L;
         break;
      case 3:
         this.countdownSeconds = 22L;
         break;
      case 4:
         this.countdownSeconds = 20L;
      }

      // Rewinds to frame zero, stops any running playback, then plays from the start.
      LottieAnimationView guideLottie = this.lottieView;
      if (guideLottie != null) {
         guideLottie.setProgress(0.0F);
      }

      guideLottie = this.lottieView;
      if (guideLottie != null) {
         guideLottie.cancelAnimation();
      }

      guideLottie = this.lottieView;
      if (guideLottie != null) {
         guideLottie.playAnimation();
      }

      // The first tick is immediate, so the full count shows on the skip label at once.
      this.handler.sendEmptyMessage(0);
   }

   /**
    * Hides every guide view and stops both the countdown and the animation, so no queued message
    * can bring the success view back.
    */
   public final void hideContent() {
      TextView skip = this.skipView;
      if (skip != null) {
         skip.setVisibility(View.GONE);
      }

      LottieAnimationView lottie = this.lottieView;
      if (lottie != null) {
         lottie.setVisibility(View.GONE);
      }

      View whiteBg = this.whiteBgView;
      if (whiteBg != null) {
         whiteBg.setVisibility(View.GONE);
      }

      View success = this.successView;
      if (success != null) {
         success.setVisibility(View.GONE);
      }

      Handler guideHandler = this.handler;
      if (guideHandler != null) {
         guideHandler.removeCallbacksAndMessages(null);
      }

      lottie = this.lottieView;
      if (lottie != null) {
         lottie.cancelAnimation();
      }

   }

   /**
    * Hides the guide, clears the first-enter flag matching guideType, then reports guideType with
    * 0 and null to the callback if one is set.
    */
   public final void finishGuide() {
      this.hideContent();
      switch(this.guideType) {
      case 1:
         StatusPrefs.INSTANCE.setFirstEnterWhatsapp(false);
         break;
      case 2:
         StatusPrefs.INSTANCE.setFirstEnterInstagram(false);
         break;
      case 3:
         StatusPrefs.INSTANCE.setFirstEnterFacebook(false);
         break;
      case 4:
         StatusPrefs.INSTANCE.setFirstEnterTwitter(false);
      }

      EventCallback eventCallback = this.callback;
      if (eventCallback != null) {
         eventCallback.onEvent(this.guideType, 0, null);
      }

   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public void onPause() {
      super.onPause();
      // Stops the countdown and hides the success panel; onResume does not restart it, so the
      // guide waits for the next showContent.
      this.resetSuccessState();
   }

   @Override
   public void onDestroy() {
      // Removes pending ticks so the handler does not touch views after destruction.
      Handler guideHandler = this.handler;
      if (guideHandler != null) {
         guideHandler.removeCallbacksAndMessages(null);
      }

      LottieAnimationView lottie = this.lottieView;
      if (lottie != null) {
         lottie.cancelAnimation();
      }

      lottie = this.lottieView;
      if (lottie != null) {
         lottie.clearAnimation();
      }

      super.onDestroy();
   }

   /**
    * Only type 1 needs a permission; when checkOrRequestPermission returns false the guide stays
    * open here and is finished from onRequestPermissionsResult for request code 1002.
    */
   private final void checkPermissionAndFinish() {
      if (this.guideType == 1) {
         if (ChatBaseHelper.checkOrRequestPermission(this)) {
            this.finishGuide();
         }
      } else {
         this.finishGuide();
      }

   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Finishes the guide whether or not permission was granted; the file observer service is
      // bound only when it was granted and a context is available.
      if (requestCode == 1002) {
         if (ChatBaseHelper.hasPermission(this.getContext())) {
            Context context = this.getContext();
            if (context != null) {
               FileObserverService.launcher.bind(context);
            }
         }

         this.finishGuide();
      }
   }

   /**
    * Does nothing when detached from an activity. Guide views go INVISIBLE rather than GONE so the
    * layout keeps their space while the success panel shows and the like hint plays the
    * status_content_enter animation.
    */
   public final void showSuccessView() {
      FragmentActivity activity = this.getActivity();
      if (activity != null) {
         this.handler.removeCallbacksAndMessages(null);

         TextView skip = this.skipView;
         if (skip != null) {
            skip.setVisibility(View.GONE);
         }

         LottieAnimationView lottie = this.lottieView;
         if (lottie != null) {
            lottie.setVisibility(View.INVISIBLE);
         }

         View view = this.whiteBgView;
         if (view != null) {
            view.setVisibility(View.INVISIBLE);
         }

         view = this.successView;
         if (view != null) {
            view.setVisibility(View.VISIBLE);
         }

         Animation animation = AnimationUtils.loadAnimation((Context)activity, R.anim.status_content_enter);
         view = this.likeGuideView;
         if (view != null) {
            view.startAnimation(animation);
         }
      }

   }

   /**
    * Called from onPause: stops the countdown and hides the success panel but leaves the guide
    * views as they are; skipped when detached.
    */
   public final void resetSuccessState() {
      FragmentActivity activity = this.getActivity();
      if (activity != null) {
         this.handler.removeCallbacksAndMessages(null);

         View view = this.likeGuideView;
         if (view != null) {
            view.clearAnimation();
         }

         view = this.successView;
         if (view != null) {
            view.setVisibility(View.GONE);
         }
      }

   }

   public final void setCallback(EventCallback callback) {
      this.callback = callback;
   }

   public void clearViewCache() {
      HashMap cache = this.viewCache;
      if (cache != null) {
         cache.clear();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
   }

   /**
    * The no-argument Handler binds to the Looper of the thread constructing the fragment; both the
    * handler and the click listener reach back into this fragment's fields.
    */
   public GuideFragment() {
      // what 0 ticks the skip countdown once a second; what 1 shows the success view
      this.handler = (Handler)(new Handler() {
         @Override
         public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
            case 0:
               TextView skip = GuideFragment.this.skipView;
               if (skip != null) {
                  long seconds = GuideFragment.this.countdownSeconds;
                  skip.setText((CharSequence)GuideFragment.this.getString(R.string.skip_time, seconds));
               }

               // Drops every queued message, including a pending what 1 from the animation end, so
               // only the next tick stays queued and a second chain started by another showContent
               // collapses into one.
               this.removeCallbacksAndMessages(null);
               // At 0 one more tick is still scheduled; only after the value has reached -1 does
               // the tick show the success view.
               if (GuideFragment.this.countdownSeconds >= 0L) {
                  this.sendEmptyMessageDelayed(0, 1000L);
               } else {
                  GuideFragment.this.showSuccessView();
               }
               GuideFragment.this.countdownSeconds = GuideFragment.this.countdownSeconds - 1L;
               break;
            case 1:
               GuideFragment.this.showSuccessView();
            }

         }
      });
      // Tied to the fragment lifecycle; Skip and OK both go through checkPermissionAndFinish,
      // Watch again replays via showContent, and a null view or any other id is ignored.
      this.clickListener = (NoDoubleClickListener)(new NoDoubleClickListener(this.getLifecycle()) {
         @Override
         protected void onNoDoubleClick(View v) {
            Integer id;
            if (v != null) {
               id = v.getId();
            } else {
               id = null;
            }

            int skipId = R.id.tv_skip;
            if (id == null || id.intValue() != skipId) {
               int watchAgainId = R.id.tv_watch_again;
               if (id == null || id.intValue() != watchAgainId) {
                  int okId = R.id.tv_ok;
                  if (id != null && id.intValue() == okId) {
                     GuideFragment.this.checkPermissionAndFinish();
                  }
               } else {
                  GuideFragment.this.showContent();
               }
            } else {
               GuideFragment.this.checkPermissionAndFinish();
            }

         }
      });
   }

   public static final class Companion {
      private Companion() {
      }
   }
}
