/*
 * Holds a diagram of Python classes as a set of nodes and a set of edges, which the diagram
 * framework reads through getNodes and getEdges. isAlreadyDrawn and findNode match nodes by
 * qualified name, not by object identity. refreshDataModel clears both sets and lets a subclass
 * seed them from the starting class through init. It then calls the subclass's calculateRelations,
 * which can use addEdges to link a node to further classes, creating nodes for them as needed.
 * Removing a node also drops every edge that starts or ends at it.
 */
package com.jetbrains;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.containers.hash.HashSet;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.uml.PyUmlEdge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ERDiagramModel extends DiagramDataModel<PyClass> {

    protected final HashSet<DiagramNode<PyClass>> myNodes = new HashSet<DiagramNode<PyClass>>();
    protected final Collection<DiagramEdge<PyClass>> myEdges = new HashSet<DiagramEdge<PyClass>>();

    /**
     * Starting class, kept so refreshDataModel can rebuild the diagram from it each time.
     */
    private final PyClass myInitialElement;
    private final Project myProject;

    protected ERDiagramModel(Project project, PyClass element, DiagramProvider<PyClass> provider) {
        super(project, provider);
        myInitialElement = element;
        myProject = project;
    }

    protected abstract void init(Project project, PyClass element);

    @Override
    @NotNull
    public Collection<DiagramNode<PyClass>> getNodes() {
        return myNodes;
    }

    @Override
    @NotNull
    public Collection<DiagramEdge<PyClass>> getEdges() {
        return myEdges;
    }

    @Override
    @NotNull
    public String getNodeName(@NotNull DiagramNode<PyClass> node) {
        @NotNull PyClass dmNode = node.getIdentifyingElement();
        String name = dmNode.getName();
        // A class without a name shows as an empty label.
        return name == null ? "" : name;
    }

    @Override
    public DiagramNode<PyClass> addElement(@NotNull PyClass element) {
        // A class already present by qualified name yields null; otherwise a new node is returned
        // without being put into myNodes.
        if (isAlreadyDrawn(element))
            return null;
        return new ERDiagramNode(element, getProvider());
    }

    protected boolean isAlreadyDrawn(PyClass element) {
        if (element != null) {
            String elementFQN = element.getQualifiedName();
            for (DiagramNode<PyClass> node : myNodes) {
                @NotNull PyClass container = node.getIdentifyingElement();
                String nodeFQN = container.getQualifiedName();
                // Classes lacking a qualified name never count as drawn.
                if (elementFQN != null && nodeFQN != null && elementFQN.equals(nodeFQN))
                    return true;
            }
        }
        return false;
    }

    public void removeNode(DiagramNode<PyClass> node) {
        removeElement(node.getIdentifyingElement());
    }

    private void removeElement(PyClass pyClass) {
        DiagramNode<PyClass> node = findNode(pyClass);
        if (node != null) {
            // Matching edges are collected first and removed after the loop, so myEdges is not
            // changed while it is being iterated.
            Collection<DiagramEdge> toRemove = new ArrayList<DiagramEdge>();
            for (DiagramEdge edge : myEdges) {
                if (edge.getTarget().equals(node) || edge.getSource().equals(node)) {
                    toRemove.add(edge);
                }
            }
            myEdges.removeAll(toRemove);
        }
        myNodes.remove(node);
    }

    @Nullable
    protected DiagramNode<PyClass> findNode(PyClass element) {
        if (element == null)
            return null;
        String elementFQN = element.getQualifiedName();
        for (DiagramNode<PyClass> node : myNodes) {
            String fqn = node.getIdentifyingElement().getQualifiedName();
            if (elementFQN != null && elementFQN.equals(fqn)) {
                return node;
            }
        }
        return null;
    }

    @Override
    public void refreshDataModel() {
        myNodes.clear();
        myEdges.clear();
        // init runs only for a starting class that is still valid; calculateRelations runs either
        // way, on whatever init left in the sets.
        if (myInitialElement != null && myInitialElement.isValid()) {
            init(myProject, myInitialElement);
        }
        calculateRelations();
    }

    protected abstract void calculateRelations();


    @Override
    @NotNull
    public ModificationTracker getModificationTracker() {
        // The project-wide PSI tracker is returned, so its count moves with any PSI change in the
        // project, not only changes to the drawn classes.
        PsiModificationTracker modificationTracker = PsiManager.getInstance(getProject()).getModificationTracker();
        return modificationTracker;
    }


    @Override
    public void dispose() {

    }

    protected void addEdges(@NotNull DiagramNode<PyClass> fromNode, @NotNull Map<PyClass, String> res,
                            @NotNull String relation, DiagramProvider provider) {

        for (Map.Entry<PyClass, String> pyClass : res.entrySet()) {
            // Example: if res holds class A, already a node, and class B, not yet one, A's node is
            // reused, a new node is added for B, and two edges leave fromNode, each with the same
            // relation and its own map value as label.
            DiagramNode toNode = findNode(pyClass.getKey());
            if (toNode == null) {
                toNode = new ERDiagramNode(pyClass.getKey(), provider);
                myNodes.add(toNode);
            }
            String label = pyClass.getValue();
            PyUmlEdge edge = new PyUmlEdge(fromNode, toNode, new ERUmlRelationships(relation, label));
            ((Collection) myEdges).add(edge);
        }
    }


}
