/*
 * Shows a help screen chosen by intent extras: an opt-out screen, a precount screen, a bundled PDF
 * asset or a web page. onCreate reads the extras and hides the progress layout. onResume finishes
 * the activity if any of four permissions is missing or RecnShare.firstCreate is set, then picks
 * the asset name or URL and renders it. The extras must be read in onCreate before onResume uses
 * pdfOrWeb, pdfType and pdfTitle.
 */
package jp.co.dalratix.emi.rec_n_share.presenters.Setting

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnRenderListener
import jp.co.dalratix.emi.rec_n_share.R
import jp.co.dalratix.emi.rec_n_share.RecnShare
import jp.co.dalratix.emi.rec_n_share.presenters.common.BaseActivity
import java.util.Locale

class InformationActivity : BaseActivity() {
    /**
     * Value of the WebORPdf extra that selects PDF rendering; any other value goes to the web
     * view.
     */
    private val pdf = "PDF_VIEW"
    /**
     * Page opened first and also the page fitted to width once rendering starts. It comes from the
     * PDF_PAGE extra and defaults to 0.
     */
    private var mDefaultPageNumber = 0

    private var pdfType = ""
    private var pdfType_jp = ""
    private var pdfOrWeb = ""
    private var pdfTitle = ""
    private var mPdfName: String? = null

    /** Boolean flag to know if the activity can start rendering */
    private var mStart = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sub)

        val vLayout = findViewById<FrameLayout>(R.id.progress_layout)
        vLayout.setVisibility(View.GONE)
        val viewBtnback = findViewById<ImageButton>(R.id.ib_cancel)
        viewBtnback.setVisibility(View.VISIBLE)
        val viewpdf = findViewById<PDFView>(R.id.pdfView)
        viewpdf.setVisibility(View.VISIBLE)

        val intent2 = intent
        // The opt-out flag is checked before the precount flag. Only when neither is set are the
        // PDF extras read and the back button wired.
        if (intent2.getBooleanExtra("OPT_OUT", false)) {
            val fm = supportFragmentManager
            val tr = fm.beginTransaction()
            tr.replace(R.id.SubLayout, OptOutFragment.newInstance())
            tr.commit()
        } else if (!intent2.getBooleanExtra("PRECOUNT", false)) {

            mDefaultPageNumber = intent2.getIntExtra("PDF_PAGE", 0)
            pdfType = intent2.getStringExtra("PDF_FILE")
            // Locale variant of the asset name. For PDF_FILE "guide" this is "guide_jp", which
            // onResume uses only for a Japanese Manual.
            pdfType_jp = intent2.getStringExtra("PDF_FILE") + "_jp"
            pdfOrWeb = intent2.getStringExtra("WebORPdf")
            pdfTitle = intent2.getStringExtra("TITLE")

            findViewById<ImageButton>(R.id.ib_cancel).setOnClickListener {
                setLockTouchUILong()
                finish()
            }

        } else {
            val fm = supportFragmentManager
            val tr = fm.beginTransaction()
            tr.replace(R.id.SubLayout, PrecountFragment.newInstance())
            tr.commit()
        }
    }

    private fun loadPdf() {
        val pdfView = findViewById<View>(R.id.pdfView) as PDFView
        // Releases any document already loaded, because onResume calls this each time the activity
        // resumes.
        pdfView.recycle()
        pdfView
            .fromAsset(mPdfName)
            .enableSwipe(true)
            .swipeHorizontal(false)
            .enableDoubletap(true)
            .defaultPage(mDefaultPageNumber)
            .enableAnnotationRendering(false)
            .password(null)
            .scrollHandle(null)
            .enableAntialiasing(true)
            .onRender(object : OnRenderListener {
                override fun onInitiallyRendered(nbPages: Int, pageWidth: Float, pageHeight: Float) {
                    // Runs after the first render so the fit can use the known page size.
                    pdfView.fitToWidth(mDefaultPageNumber)
                }
            })
            .load()

    }

    private fun loadWebView(url: String) {
        val viewWeb = findViewById<WebView>(R.id.web_view)
        // Shows the web view and hides the PDF view, reversing the visibility set in onCreate.
        viewWeb.setVisibility(View.VISIBLE)
        val viewPdf = findViewById<PDFView>(R.id.pdfView)
        viewPdf.setVisibility(View.GONE)
        val WebView = findViewById<WebView>(R.id.web_view)
        WebView.loadUrl(url)
    }

    override fun onResume() {
        super.onResume()
        // 各種権限のチェック
        val readExtPermission: Int = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val writeExtPermission: Int = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val cameraPermission: Int = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val audioPermission: Int = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
        if (readExtPermission != PackageManager.PERMISSION_GRANTED
            || writeExtPermission != PackageManager.PERMISSION_GRANTED
            || cameraPermission != PackageManager.PERMISSION_GRANTED
            || audioPermission != PackageManager.PERMISSION_GRANTED) {

            finish()
        }
        if (RecnShare.firstCreate) {
            finish()
        }
        // Example: pdfType "guide" with language ja and title Manual gives asset "guide_jp.pdf".
        // Any other language or title gives "guide.pdf".
        if (pdfOrWeb.equals(pdf)){
            val locale = Locale.getDefault()
            if (locale.getLanguage().equals("ja") && pdfTitle.equals("Manual")){
                mPdfName = "$pdfType_jp.pdf"
            }else{
                mPdfName = "$pdfType.pdf"
            }

            // Marks that rendering has begun; it is set only on the PDF path.
            mStart = true
            loadPdf()
        }else{
            // Only the Agreement and PrivacyPolicy titles map to a URL resource; any other title
            // leaves the URL empty.
            var url = ""
            if (pdfTitle.equals("Agreement")){
                url = resources.getString(R.string.URLEULA)
            }else if (pdfTitle.equals("PrivacyPolicy")){
                url = resources.getString(R.string.URLPrivacyPolicy)
            }
            loadWebView(url)
        }
    }
}
