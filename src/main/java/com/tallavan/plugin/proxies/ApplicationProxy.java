/*
 * Adapts the host application to the plugin Application interface and exposes its open documents
 * as plugin Document proxies.
 */
package com.tallavan.plugin.proxies;

import com.tallavan.elements.Application;
import com.tallavan.elements.Document;

import tallaVan.DraftDocument;
import tallaVan.TallaVanApplication;

import java.util.Iterator;

public class ApplicationProxy implements Application
{
  private TallaVanApplication m_tallaVanApplication;

  public ApplicationProxy(TallaVanApplication application)
  {
    m_tallaVanApplication = application;
  }

  public Iterable<Document> getDocuments()
  {
    return new Iterable<Document>() {
      // Created once when the Iterable is built and shared by every iterator() call, so the
      // returned Iterable supports a single traversal.
      Iterator<jApp.Document> m_Iterator = m_tallaVanApplication.getDocuments().iterator();

      @Override
      public Iterator<Document> iterator() {
        return new Iterator<Document>() {
          @Override
          public boolean hasNext() {
            return m_Iterator.hasNext();
          }

          @Override
          public Document next() {
            // Each host document is cast to DraftDocument, and the proxy from its getDocumentProxy
            // is returned.
            DraftDocument me = (tallaVan.DraftDocument) m_Iterator.next();
            return me.getDocumentProxy();
          }

          @Override
          public void remove() {
            m_Iterator.remove();
          }
        };
      }
    };
  }
}
