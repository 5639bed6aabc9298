/*
 * Writes a small SQLAlchemy module into a shop folder, starts the application on it with output
 * captured, and runs the UML diagram action on that folder. The printed diagram must list
 * declarative models with their columns. A plain relationship must appear as ManyToOne, one whose
 * backref sets uselist=False as OneToOne, and one with secondary=tags as ManyToMany labelled with
 * the table. A class not derived from Base must be left out.
 */
package com.jetbrains.sqlalchemy.uml;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class AlchemyDiagramModelTest {
  @Test
  void showsDeclarativeModelsColumnsAndRelationshipKinds(@TempDir Path folder) throws Exception {
    Files.createDirectories(folder.resolve("shop"));
    Files.writeString(folder.resolve("shop/models.py"), """
      from sqlalchemy import Column, Integer, String, Table
      from sqlalchemy.orm import relationship, backref
      from sqlalchemy.ext.declarative import declarative_base

      Base = declarative_base()
      tags = Table('tags', Base.metadata)

      class User(Base):
          __tablename__ = 'users'
          id = Column(Integer, primary_key=True)
          addresses = relationship("Address")
          profile = relationship("Profile", backref=backref("user", uselist=False))
          groups = relationship("Group", secondary=tags)

      class Address(Base):
          email = Column(String)

      class Profile(Base):
          pass

      class Group(Base):
          pass

      class Plain(object):
          pass
      """);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    Main.run(project, new String[]{"action", "ShowUmlDiagram", "shop"});
    String printed = output.toString();
    // Output before the diagram header, such as start-up messages, is cut off so the checks see
    // only the diagram.
    String diagram = printed.substring(printed.indexOf("diagram SQLAlchemy Model Dependency Diagram"));
    assertTrue(diagram.contains("  node Address\n    email: String\n"), diagram);
    assertTrue(diagram.contains("  edge User -> Address ManyToOne\n"), diagram);
    assertTrue(diagram.contains("  edge User -> Profile OneToOne\n"), diagram);
    assertTrue(diagram.contains("  edge User -> Group ManyToMany (tags)\n"), diagram);
    // Plain derives from object, not Base, so it must appear neither as a node nor in an edge.
    assertFalse(diagram.contains("Plain"), diagram);
  }
}
