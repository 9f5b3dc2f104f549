/*
 * Binds a list of Document objects to adapter_docshistory rows in a RecyclerView: names, creation
 * date, requisition id, an optional logo, a status icon, one nested view per signer and a signed
 * count. A row shows either signing in progress, with deletion blocked, or a finished, canceled or
 * expired state. In that second state deletion is allowed through a swipe-to-reveal frame or, in
 * layouts without one, a delete image. Callers mark download progress through
 * setCurrentDownloading and addListDownloaded, which do not refresh rows themselves. Taps go to
 * OnDocumentClickListener for deletion and to OnSignerClickListener for document and signer
 * actions.
 */
package com.valvitix.fad3.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.valvitix.fad3.R;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.ui.activities.listeners.OnDocumentClickListener;
import com.valvitix.fad3.ui.activities.listeners.OnSignerClickListener;
import com.valvitix.fad3.utils.DateUtils;
import com.valvitix.fad3.utils.Fonts;
import com.valvitix.fad3.utils.Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.ViewHolder> {

    /**
     * Dashboard status values, compared with getStatusDashboard ignoring case.
     */
    private static final String EXPIRED = "expired";
    private static final String CANCELED = "canceled";

    /**
     * Sizes for orderText, in scaled pixels, which is the unit TextView.setTextSize(float) takes.
     */
    private static final float TEXT_SIZE_NORMAL = 12;
    private static final float TEXT_SIZE_FINISHED = 14;

    /**
     * The field is static so the static ViewHolder class can load fonts from it; every new adapter
     * overwrites it.
     */
    public static Activity context;

    private List<Document> documents;

    /**
     * Id of the document being downloaded; an empty string means none.
     */
    private String currentDownloading = "";
    /**
     * Ids of downloaded documents; addListDownloaded appends without checking for duplicates.
     */
    private List<String> listDownloaded = new ArrayList<>();
    /**
     * Keeps the swipe lock state and open state for each document id across binds.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    private OnDocumentClickListener onDocumentClickListener;
    private OnSignerClickListener onSignerClickListener;

    public DocumentsAdapter(Activity context, List<Document> documents, OnDocumentClickListener onDocumentClickListener,
                            OnSignerClickListener onSignerClickListener) {
        this.context = context;
        this.documents = documents;
        this.onDocumentClickListener = onDocumentClickListener;
        this.onSignerClickListener = onSignerClickListener;
        this.listDownloaded = new ArrayList<>();
    }

    /**
     * Does not notify the adapter, so the caller must refresh rows for the sync image to appear.
     */
    public void setCurrentDownloading(String documentId) {
        currentDownloading = documentId;
    }

    /**
     * Marks the download as finished by clearing the in-progress id and recording this id, again
     * without notifying.
     */
    public void addListDownloaded(String documentId) {
        currentDownloading = "";
        listDownloaded.add(documentId);
    }

    /**
     * Keeps the given list itself, not a copy, so later appends and resetDownloads change the
     * caller's list.
     */
    public void setListDownloaded(List<String> downloaded) {
        listDownloaded = downloaded;
    }

    public List<String> getListDownloaded() {
        return listDownloaded;
    }

    /**
     * Clears both markers and redraws every row, which removes any sync image.
     */
    public void resetDownloads() {
        currentDownloading = "";
        listDownloaded.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.adapter_docshistory, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Runs the status icon chain first and then the signers section, which may replace the icon's
     * background again. It binds the swipe layout last.
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Marks the holder as not recyclable, so RecyclerView does not hand it to another
        // position.
        holder.setIsRecyclable(false);
        // The name falls back from company to owner to the first signer: with empty company and
        // owner it takes signer 0's name, and with both empty and no signers get(0) throws
        // IndexOutOfBoundsException.
        String name = (documents.get(position).getNameCompany().isEmpty()) ? documents.get(position).
                getOwnerName().isEmpty() ? documents.get(position)
                .getSignerList().get(0).getName() :
                documents.get(position).getOwnerName() : documents
                .get(position).getNameCompany();
        holder.nameOwner.setText(name);
        holder.nameDocument.setText(documents.get(position).getNameDocument());
        String dateCreation = context.getString(R.string.text_creation_date) +
                " " + DateUtils.formatDate(documents.get(position).getDateDocument());
        holder.dateDocument.setText(dateCreation);
        // A null requisition id leaves only the label and a trailing space.
        String nroDOC = context.getString(R.string.text_document_id) + " " +
                ((documents.get(position).getIdRequisitionClient() != null) ?
                        documents.get(position).getIdRequisitionClient() : "");
        holder.numberDocument.setText(nroDOC);
        // Signer views are added by hand below, so the old ones must be removed first or they
        // would pile up.
        holder.signersList.removeAllViews();

        // Clears any earlier image and background, so only the status chain below decides what
        // imageViewData shows.
        resetDrawable(holder.imageViewData);
        View view;
        Document document = documents.get(position);
        String logoFileName;
        if (document.getLogo() != null) {
            resetDrawable(holder.imageLogo);
            // The logo bytes are written to a per-document file and loaded with Picasso's memory
            // and network caches bypassed. As a result, a file rewritten under the same name is
            // read again.
            logoFileName = "icon_" + document.getId() + ".png";
            File fileImg = Utils.BytesToFile(logoFileName, document.getLogo(), context);
            Picasso.with(context).load(fileImg)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(holder.imageLogo);
            holder.imageLogo.setVisibility(View.VISIBLE);
        } else {
            holder.imageLogo.setVisibility(View.GONE);
        }
        // Icon precedence is downloading, then canceled, then hasDocument(), then any status other
        // than "turno". Only the last case, a "turno" document, gets a clickable ready-download
        // icon.
        if (isDocumentDownloading(documents.get(position))) {
            ViewGroup.LayoutParams params = holder.imageViewData.getLayoutParams();
            // These sizes are raw pixels, not dp. Setting background 0 removes any icon, so the
            // sync resource loaded by Glide shows alone.
            params.height = 100;
            params.width = 100;
            holder.imageViewData.setBackgroundResource(0);
            Glide.with(context).load(R.raw.sync).into(holder.imageViewData);
            holder.imageViewData.setLayoutParams(params);
            holder.imageViewData.setVisibility(View.VISIBLE);
            // Each non-clickable branch clears the listener, so a tap on the icon does nothing.
            holder.imageViewData.setOnClickListener(null);
        } else if (documents.get(position).getStatusDashboard().equalsIgnoreCase(CANCELED)) {
            holder.imageViewData.setBackgroundResource(R.drawable.icon_cancelled);
            holder.imageViewData.setVisibility(View.VISIBLE);
            holder.imageViewData.setOnClickListener(null);
        } else if (documents.get(position).hasDocument()) {
            holder.imageViewData.setBackgroundResource(R.drawable.down_arrow);
            holder.imageViewData.setVisibility(View.VISIBLE);
            holder.imageViewData.setOnClickListener(null);
        } else if (!documents.get(position).getStatusDashboard().equalsIgnoreCase("turno")) {
            holder.imageViewData.setBackgroundResource(R.drawable.icon_sign_process);
            holder.imageViewData.setVisibility(View.VISIBLE);
            holder.imageViewData.setOnClickListener(null);
        } else {
            holder.imageViewData.setBackgroundResource(R.drawable.icon_ready_download);
            holder.imageViewData.setVisibility(View.VISIBLE);
            holder.imageViewData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the list at tap time, using the position captured at bind.
                    onSignerClickListener.onDocumentClickListener(documents.get(position));
                }
            });
        }
        List<Signer> signers = documents.get(position).getSignerList();
        int statusSigners = 0;
        // The progress branch needs an unfinished document with at least one signer that is
        // neither canceled nor expired; a document with zero signers always falls to the finished
        // branch.
        if (!isDocumentFinished(documents.get(position)) && signers.size() > 0 && !documents.get(position).getStatusDashboard().equalsIgnoreCase(CANCELED)
                && !documents.get(position).getStatusDashboard().equalsIgnoreCase(EXPIRED)) {
            // Layouts with frameDelete reveal delete by swiping and others use a delete image;
            // both are disabled here while signing is in progress.
            if (holder.deleteDocument != null) {
                holder.deleteDocument.setOnClickListener(null);
                viewBinderHelper.lockSwipe(documents.get(position).getId());
            } else {
                holder.imageDelete.setVisibility(View.GONE);
                holder.imageDelete.setOnClickListener(null);
            }
            holder.orderText.setTextSize(TEXT_SIZE_NORMAL);
            holder.orderText.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.orderText.setText(R.string.order_text);
            holder.viewOrderText.setVisibility(View.GONE);
            // A new SignertoSignAdapter is made on every bind. It builds each signer view through
            // getView(i, null, null), and each view is added straight to the LinearLayout.
            holder.signertoSignAdapter = new SignertoSignAdapter(context,
                    signers, documents.get(position), onSignerClickListener);
            for (int i = 0; i < signers.size(); i++) {
                view = holder.signertoSignAdapter.getView(i, null, null);
                holder.signersList.addView(view);
                // Counts a signer whose status is "0", or who is signed with status "-1" or with
                // order at most currentVersion. With currentVersion 2 and three signed signers of
                // order 1, 2 and 3 with status "1", the label reads 2/3.
                if (signers.get(i).getStatusCompleted().equalsIgnoreCase("0") ||
                        (signers.get(i).isSigned()
                                && (signers.get(i).getStatusCompleted().equalsIgnoreCase("-1")
                                || signers.get(i).getOrder() < (documents.get(position).getCurrentVersion() + 1)))) {
                    statusSigners++;
                }
            }
            holder.statusSigners.setText(statusSigners + "/" + signers.size());
        } else {
            // Finished, canceled, expired and signerless documents can be deleted.
            if (holder.deleteDocument != null) {
                holder.deleteDocument.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the revealed swipe layout before reporting the delete, so it is
                        // not left open.
                        viewBinderHelper.closeLayout(documents.get(position).getId());
                        onDocumentClickListener.onDeleteDocumentClickListener(documents.get(position).getId());
                    }
                });
                viewBinderHelper.unlockSwipe(documents.get(position).getId());
            } else {
                holder.imageDelete.setVisibility(View.VISIBLE);
                holder.imageDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDocumentClickListener.onDeleteDocumentClickListener(documents.get(position).getId());
                    }
                });
            }
            holder.orderTextB.setVisibility(View.VISIBLE);
            holder.orderText.setTextSize(TEXT_SIZE_FINISHED);
            // Replaces the background set by the status chain: canceled and expired documents show
            // the cancelled icon and every other case the finished icon. Only the first two cases
            // set orderTextB's text.
            if (documents.get(position).getStatusDashboard().equalsIgnoreCase(CANCELED)) {
                holder.imageViewData.setBackgroundResource(R.drawable.icon_cancelled);
                holder.orderText.setText(R.string.document_signed_text_cancelled);
                holder.orderTextB.setText(R.string.order_text_c);
            } else if (documents.get(position).getStatusDashboard().equalsIgnoreCase(EXPIRED)) {
                holder.imageViewData.setBackgroundResource(R.drawable.icon_cancelled);
                holder.orderText.setText(R.string.document_signed_text_expired);
                holder.orderTextB.setText(R.string.order_text_expired);
            } else {
                holder.imageViewData.setBackgroundResource(R.drawable.icon_sign_finished);
                holder.orderText.setText(R.string.document_signed_text);
            }
            holder.orderText.setTextColor(ContextCompat.getColor(context, R.color.text_sign_finished));
            holder.viewOrderText.setVisibility(View.VISIBLE);
            // Shows every signer as done, for example 3/3, without counting them.
            holder.statusSigners.setText(signers.size() + "/" + signers.size());
        }
        // Binds under the same id string used for lockSwipe, unlockSwipe and closeLayout.
        if (holder.swipeRevealLayout != null) {
            viewBinderHelper.bind(holder.swipeRevealLayout, String.valueOf(documents.get(position).getId()));
        }
    }

    @Override
    public int getItemCount() {
        return this.documents.size();
    }


    /**
     * Finished means every signer is signed with status "0" or "-1" or an order of at most
     * currentVersion, and the status is not "turno". Unlike the count in onBindViewHolder, status
     * "0" alone is not enough here. An empty signer list counts as finished unless the status is
     * "turno".
     */
    private boolean isDocumentFinished(Document document) {
        boolean isDocumentFinished = false;
        int signersCompleted = 0;
        for (int i = 0; i < document.getSignerList().size(); i++) {
            if (document.getSignerList().get(i).isSigned()
                    && (document.getSignerList().get(i).getStatusCompleted().equalsIgnoreCase("0")
                    || document.getSignerList().get(i).getStatusCompleted().equalsIgnoreCase("-1")
                    || (document.getSignerList().get(i).getOrder() < (document.getCurrentVersion() + 1)))) {
                signersCompleted++;
            }
        }

        if (!document.getStatusDashboard().equalsIgnoreCase("turno")) {
            if (signersCompleted == document.getSignerList().size()) {
                isDocumentFinished = true;
            }
        }
        return isDocumentFinished;
    }

    /**
     * Case-insensitive match against the in-progress id; the empty marker matches only an empty
     * id.
     */
    private boolean isDocumentDownloading(Document document) {
        return currentDownloading.equalsIgnoreCase(document.getId());
    }

    private boolean isDocumentDownloaded(Document document) {
        return listDownloaded.contains(document.getId());
    }

    /**
     * Removes both the foreground image and the background of the view.
     */
    private void resetDrawable(ImageView image) {
        image.setImageDrawable(null);
        image.setBackgroundResource(0);
        image.setBackground(null);
        image.invalidateDrawable(null);
    }

    /**
     * Looks up every row view once and loads fonts from the static context field.
     * swipeRevealLayout and deleteDocument are null when the inflated layout lacks those ids, and
     * onBindViewHolder uses that to choose between swipe deletion and image deletion.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameOwner;
        private TextView nameDocument;
        private TextView dateDocument;
        private TextView numberDocument;
        private LinearLayout signersList;
        private TextView statusSigners;
        private SignertoSignAdapter signertoSignAdapter;
        private RelativeLayout relParent;
        RelativeLayout.LayoutParams relParentParams;
        RelativeLayout.LayoutParams relParams;
        private ImageView imageViewData;
        private TextView orderText;
        private TextView orderTextB;
        private View viewOrderText;
        private SwipeRevealLayout swipeRevealLayout;
        private FrameLayout deleteDocument;
        private ImageView imageLogo;
        private ImageView imageDelete;
        private ImageView imageWarning;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            nameOwner = itemView.findViewById(R.id.nameOwner);
            nameOwner.setTypeface(Fonts.get(Fonts.PROXIMA_REGULAR, context));

            nameDocument = itemView.findViewById(R.id.nameDocument);
            nameDocument.setTypeface(Fonts.get(Fonts.PROXIMA_BOLD, context));

            dateDocument = itemView.findViewById(R.id.dateDocument);
            dateDocument.setTypeface(Fonts.get(Fonts.PROXIMA_REGULAR, context));

            numberDocument = itemView.findViewById(R.id.numberDocument);
            numberDocument.setTypeface(Fonts.get(Fonts.PROXIMA_REGULAR, context));

            signersList = itemView.findViewById(R.id.signersList);

            statusSigners = itemView.findViewById(R.id.statusSigners);
            statusSigners.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_BOLD, context));

            relParent = itemView.findViewById(R.id.relParent);
            imageViewData = itemView.findViewById(R.id.imageViewData);

            orderText = itemView.findViewById(R.id.orderText);
            orderTextB = itemView.findViewById(R.id.orderTextB);

            viewOrderText = itemView.findViewById(R.id.viewOrderText);

            swipeRevealLayout = itemView.findViewById(R.id.swipeRevealLayout);
            deleteDocument = itemView.findViewById(R.id.frameDelete);

            imageLogo = itemView.findViewById(R.id.imageLogoC);
            imageDelete = itemView.findViewById(R.id.imageDelete);
        }

    }

}
