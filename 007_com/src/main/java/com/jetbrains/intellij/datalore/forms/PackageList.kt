package com.jetbrains.intellij.datalore.forms

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.CheckBoxList
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.uiDesigner.core.GridConstraints
import com.intellij.uiDesigner.core.GridLayoutManager
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.models.PackageItem
import com.jetbrains.intellij.datalore.services.PackageService
import com.jetbrains.intellij.datalore.util.getSelectedItems

import java.awt.Dimension
import java.awt.Insets
import java.awt.event.ActionListener
import java.util.ResourceBundle
import java.util.concurrent.ExecutionException

import javax.swing.AbstractButton
import javax.swing.DefaultListModel
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingWorker

class PackageList(project: Project, sdk: Sdk, okText: String = DataloreBundle.message("datalore.packages_select.save.default")) : DialogWrapper(project, false) {
    companion object {
        private val LOG = Logger.getInstance(PackageList::class.java)

        private fun fetchPackages(project: Project, sdk: Sdk, packageSelector: PackageList) {
            val packageService = PackageService.getInstance(project)
            val packageFetcher = object : SwingWorker<Set<PackageItem>, Unit>() {
                override fun doInBackground(): Set<PackageItem> {
                    return packageService.getPackagesWithSelection(sdk)
                }

                override fun done() {
                    try {
                        packageSelector.setPackages(get())
                    } catch(e: Exception) {
                        when (e) {
                            is InterruptedException, is ExecutionException -> {
                                LOG.error("Exception during fetching of packages: ${e.message}")
                                packageSelector.setPackages(setOf())
                            }
                            else -> throw e
                        }
                    } finally {
                        packageSelector.repaint()
                    }
                }
            }
            packageFetcher.execute()
        }
    }

    private var myMainPanel: JPanel? = null
    private var myPackagesList: CheckBoxList<PackageItem>? = null
    private var mySelectAll: JButton? = null
    private var mySelectNone: JButton? = null
    private var myPackages: List<PackageItem>? = null

    val selectedPackages: List<PackageItem> get() = myPackagesList!!.getSelectedItems()

    init {
        setupUI()
        title = DataloreBundle.message("datalore.packages_select.title")

        myPackagesList?.isPaintBusy = true
        myPackagesList?.setEmptyText(DataloreBundle.message("datalore.packages_select.fetching_packages"))
        initializeSelectButtons()
        isOKActionEnabled = false
        setOKButtonText(okText)
        init()

        fetchPackages(project, sdk, this)
    }

    fun setPackages(packages: Set<PackageItem>) {
        myPackages = packages.sortedBy { p -> p.name }
        myPackagesList?.setItems(myPackages!!) { p -> "${p.name}-${p.version}" }
        for (p in packages) {
            myPackagesList?.setItemSelected(p, p.isSelected)
        }
        myPackagesList?.setEmptyText(DataloreBundle.message("datalore.packages_select.empty_list"))
        myPackagesList?.isPaintBusy = false
        mySelectAll?.isEnabled = true
        mySelectNone?.isEnabled = true
        isOKActionEnabled = true
    }

    override fun createCenterPanel(): JComponent? {
        return myMainPanel
    }

    private fun initializeSelectButtons() {
        val selectButtons = ActionListener { e ->
            val source = e.source as JButton
            val selected = source === mySelectAll
            if (source === mySelectAll || source === mySelectNone) {
                for (p in myPackages!!) {
                    myPackagesList!!.setItemSelected(p, selected)
                }
                repaint()
            }
        }

        mySelectAll?.isEnabled = false
        mySelectAll?.addActionListener(selectButtons)
        mySelectNone?.isEnabled = false
        mySelectNone?.addActionListener(selectButtons)
    }

    private fun setupUI() {
        myMainPanel = JPanel()
        myMainPanel!!.layout = GridLayoutManager(3, 2, Insets(0, 0, 0, 0), -1, -1, false, false)
        val scrollPane1 = JBScrollPane()
        myMainPanel!!.add(scrollPane1, GridConstraints(1, 0, 2, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK or GridConstraints.SIZEPOLICY_CAN_GROW or GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK or GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null))
        myPackagesList = CheckBoxList()
        myPackagesList!!.model = DefaultListModel()
        scrollPane1.setViewportView(myPackagesList)
        val label1 = JBLabel()
        loadLabelText(label1, ResourceBundle.getBundle("messages/DataloreBundle").getString("datalore.packages_select.label"))
        myMainPanel!!.add(label1, GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                GridConstraints.SIZEPOLICY_FIXED, Dimension(-1, 40), null, null))
        val panel1 = JPanel()
        panel1.layout = GridLayoutManager(2, 1, Insets(0, 0, 0, 0), -1, -1, false, false)
        myMainPanel!!.add(panel1, GridConstraints(1, 1, 2, 1, GridConstraints.ANCHOR_NORTH,
                GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_SHRINK or GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK or GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null))
        mySelectNone = JButton()
        loadButtonText(mySelectNone!!, ResourceBundle.getBundle("messages/DataloreBundle").getString("datalore.packages_select.select_none.text"))
        panel1.add(mySelectNone, GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null))
        mySelectAll = JButton()
        loadButtonText(mySelectAll!!, ResourceBundle.getBundle("messages/DataloreBundle").getString("datalore.packages_select.select_all.text"))
        panel1.add(mySelectAll, GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null))
    }

    fun `$$$getRootComponent$$$`(): JComponent? {
        return myMainPanel
    }

    // Text loaders: the first single '&' marks the mnemonic character, "&&" stands for a literal '&'

    /**
     * JLabel
     */
    private fun loadLabelText(label: JLabel, s: String) {
        val text = StringBuffer()
        var mnemonic = false
        var mnemonicChar: Char = '\u0000'
        var mnemonicIndex = -1
        var i = 0
        while (i < s.length) {
            if (s[i] == '&') {
                if (++i == s.length) break
                if (!mnemonic && s[i] != '&') {
                    mnemonic = true
                    mnemonicChar = s[i]
                    mnemonicIndex = text.length
                }
            }
            text.append(s[i])
            i++
        }
        label.text = text.toString()
        if (mnemonic) {
            label.setDisplayedMnemonic(mnemonicChar)
            label.displayedMnemonicIndex = mnemonicIndex
        }
    }

    /**
     * AbstractButton child classes (JButton in our case)
     */
    private fun loadButtonText(button: AbstractButton, s: String) {
        val text = StringBuffer()
        var mnemonic = false
        var mnemonicChar: Char = '\u0000'
        var mnemonicIndex = -1
        var i = 0
        while (i < s.length) {
            if (s[i] == '&') {
                if (++i == s.length) break
                if (!mnemonic && s[i] != '&') {
                    mnemonic = true
                    mnemonicChar = s[i]
                    mnemonicIndex = text.length
                }
            }
            text.append(s[i])
            i++
        }
        button.text = text.toString()
        if (mnemonic) {
            button.setMnemonic(mnemonicChar)
            button.displayedMnemonicIndex = mnemonicIndex
        }
    }
}
