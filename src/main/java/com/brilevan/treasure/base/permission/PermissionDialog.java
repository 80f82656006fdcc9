/*
 * Shows a dialog that explains which runtime permissions the app is about to request. The nested
 * builder collects the settings, and create() copies the builder into a new dialog and runs
 * setupViews, which reads everything from it. setPermissions keeps only permissions that have a
 * text in the static map, so list rows and the single-permission content line can find one. If
 * nothing is left after filtering, setupViews marks the dialog skipped and calls the negative
 * listener at once, and show() then does nothing. Otherwise the confirm button reports
 * BUTTON_NEGATIVE and cancelling reports BUTTON_POSITIVE.
 */
package com.brilevan.treasure.base.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevan.treasure.R;

import java.util.ArrayList;
import java.util.HashMap;


/**
 * desc   : 请求权限提示对话框
 */
public class PermissionDialog extends Dialog {

  /**
   * Maps a permission name to its user-facing text. It is the filter in setPermissions and the
   * source of both the row labels and the one-permission content line.
   */
  private static final HashMap<String, String> PERMISSION_DESCRIPTIONS = new HashMap<>();

  static {
    PERMISSION_DESCRIPTIONS.put(Manifest.permission.CAMERA, "开启相机权限");
    PERMISSION_DESCRIPTIONS.put(Manifest.permission.READ_CONTACTS, "开启读取通讯录权限");
    PERMISSION_DESCRIPTIONS.put(Manifest.permission.READ_PHONE_STATE, "开启获取设备信息权限");
    PERMISSION_DESCRIPTIONS.put(Manifest.permission.READ_EXTERNAL_STORAGE, "开启读取文件存储权限");
    PERMISSION_DESCRIPTIONS.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "开启写入文件存储权限");
    PERMISSION_DESCRIPTIONS.put(Manifest.permission.READ_CALENDAR, "开启读取日历权限");
    PERMISSION_DESCRIPTIONS.put(Manifest.permission.WRITE_CALENDAR, "开启添加日历权限");
  }

  /**
   * Assigned by create() just before setupViews, which takes the title, content, permissions,
   * listeners and context from it.
   */
  private PermissionDialogBuilder builder;
  private TextView titleView;
  private TextView contentView;
  private Button confirmButton;
  private RecyclerView permissionList;
  /**
   * Copies of the builder's listeners, read later by the confirm button and the cancel handler.
   */
  private DialogInterface.OnClickListener negativeListener;
  private DialogInterface.OnClickListener positiveListener;

  /**
   * Does not call setupViews, so a dialog built here without the builder has no content view and a
   * null builder.
   */
  public PermissionDialog(@NonNull Context context) {
    super(context);
  }

  /** Set when setupViews found no permission to list: the dialog then never shows. */
  private boolean skipped;

  /**
   * Inflates the layout, then fills and wires it from the builder. The order of the early exits
   * matters: a missing negative listener stops before anything else, and an empty permission list
   * stops before any view is filled.
   */
  @SuppressLint("SetTextI18n")
  private void setupViews() {
    setContentView(R.layout.dt_base_layout_permission_dialog);
    titleView = findViewById(R.id.tv_tl_dialog_title);
    contentView = findViewById(R.id.tv_tl_dialog_content);
    confirmButton = findViewById(R.id.btn_tl_dialog_right);
    permissionList = findViewById(R.id.permissions);

    this.negativeListener = builder.negativeListener;
    this.positiveListener = builder.positiveListener;

    // With no negative listener the method returns straight after finding the views, so texts,
    // list and click handlers stay unset.
    if (this.negativeListener == null) { // 忽略negativeListener为null的异常，必须要有negativeListener
      return;
    }
    // With nothing to ask for, the dialog is dismissed before it is ever shown and the negative
    // listener gets -1, the same value as DialogInterface.BUTTON_POSITIVE.
    if (builder.permissions == null || builder.permissions.length == 0) {
      skipped = true;
      dismiss();
      negativeListener.onClick(this, -1);
      return;
    }
    // The adapter shares the builder's filtered array, so row count and row text follow its order.
    PermissionAdapter adapter = new PermissionAdapter(builder.permissions);
    // Only a 10 dp bottom gap is kept between rows. The empty onDraw means no divider line is
    // drawn.
    permissionList.addItemDecoration(new DividerItemDecoration(builder.context, DividerItemDecoration.VERTICAL) {
      @Override
      public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // 只留间距，不画分割线
      }

      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, dp(10f));
      }
    });
    permissionList.setLayoutManager(new LinearLayoutManager(builder.context));
    permissionList.setAdapter(adapter);
    // Back cancels the dialog: that is the positive (deny) answer, so the request is not left open.
    setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        if (positiveListener != null) {
          positiveListener.onClick(PermissionDialog.this, DialogInterface.BUTTON_POSITIVE);
        }
      }
    });
    // Reports BUTTON_NEGATIVE first, then dismisses. dismiss() does not fire the cancel listener,
    // so the positive listener is not also called.
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (negativeListener != null) {
          negativeListener.onClick(PermissionDialog.this, DialogInterface.BUTTON_NEGATIVE);
        }
        dismiss();
      }
    });

    // An empty or null title falls back to the default heading.
    if (!TextUtils.isEmpty(builder.title)) {
      titleView.setText(builder.title);
    } else {
      titleView.setText("权限申请");
    }
    if (!TextUtils.isEmpty(builder.content)) {
      contentView.setText(builder.content);
    } else {
      // Several permissions get a generic line and rely on the list below it. Exactly one appends
      // its own text, e.g. CAMERA gives "为了您的使用体验，我们将申请开启相机权限".
      if (builder.permissions.length > 1) {
        contentView.setText("为了您的使用体验，我们将申请以下权限");
      } else {
        contentView.setText("为了您的使用体验，我们将申请" + PERMISSION_DESCRIPTIONS.get(builder.permissions[0]));
      }
    }
    // Touching outside does not cancel, so only the back key reaches the cancel listener.
    setCanceledOnTouchOutside(false);

    // More than 3 permissions: the height stays at 3 rows of 40 dp (e.g. 5 permissions gives
    // 120 dp) and the list scrolls. Otherwise each row gets 54 dp (e.g. 2 permissions gives 108 dp).
    ViewGroup.LayoutParams layoutParams = permissionList.getLayoutParams();
    layoutParams.height = builder.permissions.length > 3
        ? dp(40f) * 3 : builder.permissions.length * dp(54f);
    permissionList.setLayoutParams(layoutParams);
    adapter.notifyDataSetChanged();
    // A single permission is already named in the content line, so the list is hidden.
    if (builder.permissions.length == 1) {
      permissionList.setVisibility(View.GONE);
    }
    return;
  }

  @Override
  public void show() {
    // Suppresses showing when setupViews found nothing to ask for.
    if (!skipped) {
      super.show();
    }
  }

  /**
   * Converts dp to pixels, rounded to the nearest whole pixel, e.g. 10 dp at density 2.75 gives
   * 27.5 + 0.5, truncated to 28.
   */
  private int dp(float dp) {
    return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
  }

  /**
   * One row per filtered permission, labelled with its text from the map.
   */
  private class PermissionAdapter extends RecyclerView.Adapter<PermissionViewHolder> {

    private String[] permissions;

    public PermissionAdapter(String[] permissions) {
      this.permissions = permissions;
    }

    @NonNull
    @Override
    public PermissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      // Inflated with no parent, so the root's layout_ attributes in the item layout are not
      // applied.
      return new PermissionViewHolder(LayoutInflater.from(builder.context)
          .inflate(R.layout.dt_base_layout_permission_item, null));
    }

    @Override
    public void onBindViewHolder(@NonNull PermissionViewHolder holder, int position) {
      holder.textView.setText(PERMISSION_DESCRIPTIONS.get(permissions[position]));
    }

    @Override
    public int getItemCount() {
      return permissions.length;
    }
  }

  /**
   * Caches the row views. The icon is hidden as soon as the holder is built, so rows show text
   * only.
   */
  public static class PermissionViewHolder extends RecyclerView.ViewHolder {
    public final View itemRoot;
    public final ImageView iconView;
    public final TextView textView;

    public PermissionViewHolder(View itemView) {
      super(itemView);
      itemRoot = itemView;
      iconView = itemView.findViewById(R.id.icon);
      textView = itemView.findViewById(R.id.text);
      iconView.setVisibility(View.GONE);
    }

  }

  public static class PermissionDialogBuilder {
    private Context context;
    private String title;
    private String content;
    private String[] permissions;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener positiveListener;

    public PermissionDialogBuilder(Context context) {
      this.context = context;
    }

    public PermissionDialogBuilder setContent(String content) {
      this.content = content;
      return this;
    }

    /**
     * Drops any permission without a map entry and keeps order and duplicates, e.g. {CAMERA,
     * RECORD_AUDIO, CAMERA} becomes {CAMERA, CAMERA}.
     */
    public PermissionDialogBuilder setPermissions(String[] permissions) {
      ArrayList<String> permissionList = new ArrayList<>();
      for (String per : permissions) {
        if (PERMISSION_DESCRIPTIONS.containsKey(per)) {
          permissionList.add(per);
        }
      }
      this.permissions = permissionList.toArray(new String[0]); // 做一下筛选
      return this;
    }

    public PermissionDialogBuilder setNegativeListener(DialogInterface.OnClickListener negativeListener) {
      this.negativeListener = negativeListener;
      return this;
    }

    public PermissionDialogBuilder setPositiveListener(DialogInterface.OnClickListener positiveListener) {
      this.positiveListener = positiveListener;
      return this;
    }

    /**
     * The builder must be attached before setupViews runs, because that method reads every setting
     * from it.
     */
    public PermissionDialog create() {
      PermissionDialog dialog = new PermissionDialog(this.context);
      dialog.builder = this;
      dialog.setupViews();
      return dialog;
    }
  }
}
